// Stand-in for the platform's GroupByField: plain; only the members this project calls.
package kd.bos.entity.list;

import java.io.Serializable;
import java.util.List;

/** A group-by field (for example a currency) and the sum fields grouped by it. */
public class GroupByField implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupBy;
	private List<String> sums;

	public GroupByField(String groupBy, List<String> sums) {
		this.groupBy = groupBy;
		this.sums = sums;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public List<String> getSums() {
		return sums;
	}
}
