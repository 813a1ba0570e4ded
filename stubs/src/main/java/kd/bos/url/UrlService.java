// Stand-in for the platform's UrlService: plain; only the members this project calls.
package kd.bos.url;

/** URLs of this server: the domain context URL is the system property "domain.contextUrl" (empty when unset). */
public class UrlService {

	private UrlService() {
	}

	public static String getDomainContextUrl() {
		return System.getProperty("domain.contextUrl", "");
	}

	/** The URL of an image served with an authority check. */
	public static String getCheckAuthImageUrl(String path) {
		String base = getDomainContextUrl();
		if (path == null || path.isEmpty()) {
			return base;
		}
		return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
	}
}
