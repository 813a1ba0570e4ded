// Stand-in for the platform's AfterMoveEntryEventArgs: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import java.util.List;

import kd.bos.entity.property.EntryProp;

/** Rows moved within an entry: their indexes before the move and how far each one moved. */
public class AfterMoveEntryEventArgs {

	private final EntryProp entryProp;
	private final int[] rowIndexs;
	private final List<Integer> steps;
	private final int rowCount;

	public AfterMoveEntryEventArgs(EntryProp entryProp, int[] rowIndexs, List<Integer> steps, int rowCount) {
		this.entryProp = entryProp;
		this.rowIndexs = rowIndexs;
		this.steps = steps;
		this.rowCount = rowCount;
	}

	public EntryProp getEntryProp() {
		return entryProp;
	}

	public int[] getRowIndexs() {
		return rowIndexs;
	}

	public List<Integer> getSteps() {
		return steps;
	}

	public int getRowCount() {
		return rowCount;
	}
}
