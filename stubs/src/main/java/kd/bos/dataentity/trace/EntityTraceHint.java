// Stand-in for the platform's EntityTraceHint: plain; only the members this project calls.
package kd.bos.dataentity.trace;

/** Whether a trace span links to the application performance monitor. */
public class EntityTraceHint {
	private static final EntityTraceHint LINK_APM = new EntityTraceHint(true);
	private static final EntityTraceHint DIS_LINK_APM = new EntityTraceHint(false);

	private final boolean linkAPM;

	private EntityTraceHint(boolean linkAPM) {
		this.linkAPM = linkAPM;
	}

	public static EntityTraceHint getHintLinkAPM() {
		return LINK_APM;
	}

	public static EntityTraceHint getHintDisLinkAPM() {
		return DIS_LINK_APM;
	}
}
