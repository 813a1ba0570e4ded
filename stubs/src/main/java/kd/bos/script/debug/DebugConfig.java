// Stand-in for the platform's DebugConfig: plain; only the members this project calls.
package kd.bos.script.debug;

public class DebugConfig {

	private DebugConfig() {
	}

	/** Script debugging is on when the system property "script.debug.enabled" is true. */
	public static boolean isDebugEnabled() {
		return Boolean.parseBoolean(System.getProperty("script.debug.enabled"));
	}
}
