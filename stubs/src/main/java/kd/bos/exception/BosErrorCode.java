// Stand-in for the platform's BosErrorCode: plain; only the members this project calls.
package kd.bos.exception;

public class BosErrorCode {

	public static final ErrorCode systemError = new ErrorCode("bos.systemError", "System error: %s");
	public static final ErrorCode methodInvocation = new ErrorCode("bos.methodInvocation", "Method invocation failed: %s");
	public static final ErrorCode sQL = new ErrorCode("bos.sQL", "SQL error: %s");
	public static final ErrorCode sQLRWTimeOut = new ErrorCode("bos.sQLRWTimeOut", "SQL read/write timed out: %s");
	public static final ErrorCode oAuthSecurity = new ErrorCode("bos.oAuthSecurity", "Security check failed: %s");
	public static final ErrorCode paramError = new ErrorCode("bos.paramError", "Parameter error: %s");
	public static final ErrorCode reportHeadEmpty = new ErrorCode("bos.reportHeadEmpty", "The report header is empty.");
	public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "Metadata not found: %s");
	public static final ErrorCode dataSource = new ErrorCode("bos.dataSource", "Data source error: %s");

	private BosErrorCode() {
	}
}
