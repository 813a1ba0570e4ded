// Stand-in for the platform's OpLogAppInfo: plain; only the members this project calls.
package kd.bos.log.api;

/** An operation log entry with its outcome status. */
public class OpLogAppInfo extends AppLogInfo {

	private String status;

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return super.toString() + ", status=" + status;
	}
}
