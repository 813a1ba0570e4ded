// Stand-in for the platform's ServiceLookup: plain; only the members this project calls.
package kd.bos.service.lookup;

public class ServiceLookup {

	private ServiceLookup() {
	}

	/** The app that serves an application's requests: the application's own id (one process serves all apps). */
	public static String getServiceAppId(String appId) {
		return appId;
	}
}
