// Stand-in for the platform's QueryFactory: plain; only the members this project calls.
package kd.bos.list.query;

import kd.bos.entity.list.IQuery;
import kd.bos.list.query.impl.ListQuery;

/** Creates the list query. */
public final class QueryFactory {

	private QueryFactory() {
	}

	public static IQuery createQuery() {
		return new ListQuery();
	}
}
