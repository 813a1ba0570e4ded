// Stand-in for the platform's ServiceSvcFactory: plain; only the members this project calls.
package kd.bos.service;

/** Services of the service layer; found the same way as {@link ServiceFactory}. */
public class ServiceSvcFactory {

	private ServiceSvcFactory() {
	}

	public static <T> T getService(Class<T> type) {
		return ServiceFactory.getService(type);
	}
}
