// Stand-in for the platform's MetaGrayInfo: plain; only the members this project calls.
package kd.bos.entity.gray;

import java.io.Serializable;

/** A metadata number that belongs to a gray-release group. */
public class MetaGrayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;

	public MetaGrayInfo() {
	}

	public MetaGrayInfo(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
