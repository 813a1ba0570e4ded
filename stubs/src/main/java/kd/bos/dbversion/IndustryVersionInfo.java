// Stand-in for the platform's IndustryVersionInfo: plain; only the members this project calls.
package kd.bos.dbversion;

import java.io.Serializable;

/** The installed version of a product. */
public class IndustryVersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String productNumber;
	private String version;

	public IndustryVersionInfo() {
	}

	public IndustryVersionInfo(String productNumber, String version) {
		this.productNumber = productNumber;
		this.version = version;
	}

	public String getProductNumber() {
		return productNumber;
	}

	public String getVersion() {
		return version;
	}
}
