// Stand-in for the platform's WebSocketIdReader: plain; only the members this project calls.
package kd.bos.pushservice;

import java.util.ArrayList;
import java.util.List;

/** Open web-socket connections per session: pushes are recorded rather than sent, so none are open. */
public class WebSocketIdReader {

	private WebSocketIdReader() {
	}

	public static List<String> getWebSocketIds(String accountId, String globalSessionId) {
		return new ArrayList<>();
	}
}
