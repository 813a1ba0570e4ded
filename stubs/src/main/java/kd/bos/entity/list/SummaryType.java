// Stand-in for the platform's SummaryType: plain; only the members this project calls.
package kd.bos.entity.list;

public enum SummaryType {
	SUM(1);

	private final int value;

	SummaryType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
