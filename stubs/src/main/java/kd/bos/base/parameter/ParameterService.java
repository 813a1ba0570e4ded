// Stand-in for the platform's ParameterService: plain; only the members this project calls.
package kd.bos.base.parameter;

public class ParameterService {

	private ParameterService() {
	}

	/** Whether the new portal is in use: the system property "portal.new" (off by default). */
	public static boolean isSupportNewPortal() {
		return Boolean.parseBoolean(System.getProperty("portal.new", "false"));
	}
}
