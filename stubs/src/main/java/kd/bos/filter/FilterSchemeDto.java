// Stand-in for the platform's FilterSchemeDto: plain; only the members this project calls.
package kd.bos.filter;

import java.io.Serializable;

/** A filter scheme about to be saved: its id, name and content. */
public class FilterSchemeDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final String content;

	public FilterSchemeDto(String id, String name, String content) {
		this.id = id;
		this.name = name;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
