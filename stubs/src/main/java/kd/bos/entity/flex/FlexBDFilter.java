// Stand-in for the platform's FlexBDFilter: plain; only the members this project calls.
package kd.bos.entity.flex;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

/** Rewrites filters on flexible fields; with no flex metadata the filters pass unchanged. */
public class FlexBDFilter {

	private FlexBDFilter() {
	}

	public static List<QFilter> convertFlexFilter(List<QFilter> filters, IDataEntityType entityType) {
		return filters;
	}
}
