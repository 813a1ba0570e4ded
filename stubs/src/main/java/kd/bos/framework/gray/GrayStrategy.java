// Stand-in for the platform's GrayStrategy: plain; only the members this project calls.
package kd.bos.framework.gray;

import java.util.HashMap;
import java.util.Map;

/** Gray (canary) releases: none are configured, so no user is in a gray app group. */
public class GrayStrategy {

	private GrayStrategy() {
	}

	public static Map<String, String> getUserAppGroup(String userId, String accountId) {
		return new HashMap<>();
	}
}
