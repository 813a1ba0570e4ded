// Stand-in for the platform's ReportException: plain; only the members this project calls.
package kd.bos.entity.report;

/** A report query/export failure, with how the page should show it. */
public class ReportException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public enum ShowType {
		SHOW_NOTIFICATION_MSG, SHOW_ERROR_MESSAGE
	}

	private final String content;
	private final ShowType showType;

	public ReportException(String content) {
		this(content, null);
	}

	public ReportException(String content, ShowType showType) {
		super(content);
		this.content = content;
		this.showType = showType;
	}

	public String getContent() {
		return content;
	}

	/** Null means a plain message. */
	public ShowType getShowType() {
		return showType;
	}
}
