// Stand-in for the platform's ReportQueryParam: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;

import kd.bos.lang.Lang;

/** The parameter of one report query: its filter, the language and a message to show once. */
public class ReportQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private FilterInfo filter = new FilterInfo();
	private String message;
	private Lang mulLang;

	public FilterInfo getFilter() {
		return filter;
	}

	public void setFilter(FilterInfo filter) {
		this.filter = filter;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMulLang(Lang mulLang) {
		this.mulLang = mulLang;
	}
}
