// Stand-in for the platform's EnvTypeHelper: plain; only the members this project calls.
package kd.bos.metadata.devportal;

public class EnvTypeHelper {

	private EnvTypeHelper() {
	}

	/** Whether a deployment is running: the system property "env.deploying" (off by default). */
	public static boolean isDeploying() {
		return Boolean.parseBoolean(System.getProperty("env.deploying", "false"));
	}
}
