// Stand-in for the platform's QingFormUtil: plain; only the members this project calls.
package kd.bos.qing.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.url.UrlService;

public class QingFormUtil {

	private QingFormUtil() {
	}

	/** The analytics (qing) service URL of a path, under the domain context URL. */
	public static String getQingURL(String path) {
		return UrlService.getDomainContextUrl() + path;
	}

	/** Appends name=value (URL-encoded) to the URL's query. */
	public static String appendParamToUrl(String url, String name, String value) {
		String encoded = value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
		return url + (url.contains("?") ? "&" : "?") + name + "=" + encoded;
	}
}
