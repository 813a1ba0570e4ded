// Stand-in for the platform's SessionInfo: plain; only the members this project calls.
package kd.bos.session;

/** One login session of a user. */
public class SessionInfo {

	private final String userId;
	private final String gloableSessionId;

	public SessionInfo(String userId, String gloableSessionId) {
		this.userId = userId;
		this.gloableSessionId = gloableSessionId;
	}

	public String getUserId() {
		return userId;
	}

	public String getGloableSessionId() {
		return gloableSessionId;
	}
}
