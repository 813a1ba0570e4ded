// Stand-in for the platform's HttpClientUtils: plain; only the members this project calls.
package kd.bos.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public class HttpClientUtils {

	private HttpClientUtils() {
	}

	/** The body of an HTTP GET (null when the request fails). */
	public static String get(String url) {
		try {
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
			HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET().build();
			return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
