// Stand-in for the platform's ExtendedDataEntity: plain; only the members this project calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** A data entity (a bill or one of its rows) with its position in the parsed set. */
public class ExtendedDataEntity {

	private final DynamicObject dataEntity;
	private final int rowIndex;

	public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex) {
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	/** Index of the row in its entry (0 for a bill). */
	public int getRowIndex() {
		return rowIndex;
	}
}
