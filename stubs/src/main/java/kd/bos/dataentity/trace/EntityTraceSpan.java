// Stand-in for the platform's EntityTraceSpan: plain; only the members this project calls.
package kd.bos.dataentity.trace;

/** A trace span. Tracing is not real-time and nothing is sent anywhere: every call is a no-op. */
public class EntityTraceSpan implements AutoCloseable {

	public boolean isRealtime() {
		return EntityTracer.isRealtime();
	}

	public void addTag(String key, String value) {
	}

	public void addLocaleTag(String key, Object value) {
	}

	public void error(Throwable e) {
	}

	public void throwException(Throwable e) {
	}

	@Override
	public void close() {
	}
}
