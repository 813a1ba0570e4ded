// Stand-in for the platform's EntityTracer: plain; only the members this project calls.
package kd.bos.dataentity.trace;

/** Creates trace spans. Real-time tracing is off; the static tag calls do nothing. */
public class EntityTracer {

	public static EntityTraceSpan create(String type, String name) {
		return new EntityTraceSpan();
	}

	public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
		return new EntityTraceSpan();
	}

	public static boolean isRealtime() {
		return false;
	}

	public static void addLocaleTag(String key, Object value) {
	}

	public static void throwException(Throwable e) {
	}
}
