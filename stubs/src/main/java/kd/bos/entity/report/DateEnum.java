// Stand-in for the platform's DateEnum: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;

/** A relative date choice in a filter (its value names the choice). */
public class DateEnum implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public DateEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
