// Stand-in for the platform's LayoutControlInfo: plain; only the members this project calls.
package kd.bos.entity;

/** Layout switches, read from the system properties "layout.billtype" and "layout.outlog". */
public class LayoutControlInfo {

	private LayoutControlInfo() {
	}

	/** True when bill layouts are chosen by bill type. */
	public static boolean isBillTypeLayout() {
		return Boolean.getBoolean("layout.billtype");
	}

	public static boolean isOutLog() {
		return Boolean.getBoolean("layout.outlog");
	}
}
