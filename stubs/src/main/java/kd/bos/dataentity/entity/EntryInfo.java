// Stand-in for the platform's EntryInfo: plain; only the members this project calls.
package kd.bos.dataentity.entity;

import java.io.Serializable;

/** Paging of an entry held by a data entity: total rows, page size and first row shown. */
public class EntryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer rowCount;
	private int pageSize;
	private int startRowIndex;

	public Integer getRowCount() {
		return rowCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getStartRowIndex() {
		return startRowIndex;
	}
}
