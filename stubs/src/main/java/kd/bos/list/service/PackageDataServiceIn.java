// Stand-in for the platform's PackageDataServiceIn: plain; only the members this project calls.
package kd.bos.list.service;

import java.util.List;

import kd.bos.entity.list.column.AbstractColumnDesc;

/** The input for a column service filling a page: entity, row pks and the column. */
public class PackageDataServiceIn {
	private final String entityId;
	private final List<String> ids;
	private final AbstractColumnDesc columnDesc;

	public PackageDataServiceIn(String entityId, List<String> ids, AbstractColumnDesc columnDesc) {
		this.entityId = entityId;
		this.ids = ids;
		this.columnDesc = columnDesc;
	}

	public String getEntityId() {
		return entityId;
	}

	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}
}
