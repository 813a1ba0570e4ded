// Stand-in for the platform's TempFileCache: plain; only the members this project calls.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Temporary files kept in memory under a download URL. */
public class TempFileCache {

	private static final String URL_PREFIX = "tempfile/download.do?configKey=tempfile&id=";

	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	/** Keeps the stream's content and returns the URL it can be read back from. */
	public String saveAsUrl(String fileName, InputStream in, int timeoutSeconds) {
		String id = "tempfile-" + UUID.randomUUID();
		try {
			files.put(id, in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return URL_PREFIX + id + "&name=" + fileName;
	}

	/** The content kept under the URL (null when unknown). */
	public InputStream getInputStream(String url) {
		byte[] content = files.get(idOf(url));
		return content == null ? null : new ByteArrayInputStream(content);
	}

	public void remove(String url) {
		files.remove(idOf(url));
	}

	private static String idOf(String url) {
		int at = url.indexOf("id=");
		String id = at < 0 ? url : url.substring(at + 3);
		int amp = id.indexOf('&');
		return amp < 0 ? id : id.substring(0, amp);
	}
}
