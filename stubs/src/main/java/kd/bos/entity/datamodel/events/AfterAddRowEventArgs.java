// Stand-in for the platform's AfterAddRowEventArgs: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;

/** Rows added to an entry; insertRow -1 means appended at the end. */
public class AfterAddRowEventArgs {

	private final EntryProp entryProp;
	private final RowDataEntity[] rowDataEntities;
	private final int insertRow;
	private final boolean insertBehind;

	public AfterAddRowEventArgs(EntryProp entryProp, RowDataEntity[] rowDataEntities, int insertRow, boolean insertBehind) {
		this.entryProp = entryProp;
		this.rowDataEntities = rowDataEntities;
		this.insertRow = insertRow;
		this.insertBehind = insertBehind;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public RowDataEntity[] getRowDataEntities() {
		return rowDataEntities;
	}

	public int getInsertRow() {
		return insertRow;
	}

	public boolean isInsertBehind() {
		return insertBehind;
	}
}
