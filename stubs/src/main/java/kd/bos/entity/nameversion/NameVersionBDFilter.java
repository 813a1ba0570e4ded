// Stand-in for the platform's NameVersionBDFilter: plain; only the members this project calls.
package kd.bos.entity.nameversion;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

/** Rewrites filters on name-versioned basedata; with no version history the filters pass unchanged. */
public class NameVersionBDFilter {

	private NameVersionBDFilter() {
	}

	public static List<QFilter> convertFilter(List<QFilter> filters, IDataEntityType entityType) {
		return filters;
	}
}
