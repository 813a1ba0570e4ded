// Stand-in for the platform's ColumnMetaFactory: plain; only the members this project calls.
package kd.bos.list;

import kd.bos.list.column.ListColumnMeta;

/** Maps a list column class (simple name) to its column-service meta. */
public final class ColumnMetaFactory {

	private ColumnMetaFactory() {
	}

	/** The meta named as the column class; null for columns without a column service. */
	public static ListColumnMeta getListColumnMeta(String columnClassName) {
		for (ListColumnMeta meta : ListColumnMeta.values()) {
			if (meta.name().equals(columnClassName)) {
				return meta;
			}
		}
		return null;
	}
}
