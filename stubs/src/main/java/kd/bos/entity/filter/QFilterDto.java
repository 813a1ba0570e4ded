// Stand-in for the platform's QFilterDto: plain; only the members this project calls.
package kd.bos.entity.filter;

import java.io.Serializable;

/** A QFilter in its serialized text form, for JSON caching. */
public class QFilterDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filter;

	public QFilterDto() {
	}

	public QFilterDto(String filter) {
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
