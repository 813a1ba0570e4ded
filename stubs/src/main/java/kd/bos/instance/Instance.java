// Stand-in for the platform's Instance: plain; only the members this project calls.
package kd.bos.instance;

/** This server instance. */
public class Instance {

	private Instance() {
	}

	/** The cluster name: the system property "clusterName" (empty when unset). */
	public static String getClusterName() {
		return System.getProperty("clusterName", "");
	}
}
