// Stand-in for the platform's QueryResult: plain; only the members this project calls.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/** The outcome of a list query: the page of rows, the total row count and (for export) the formatted rows. */
public class QueryResult {
	private DynamicObjectCollection collection;
	private int dataCount;
	private List<FormatRowData> formatRowDatas = new ArrayList<>();

	public QueryResult() {
	}

	public QueryResult(DynamicObjectCollection collection, int dataCount) {
		this.collection = collection;
		this.dataCount = dataCount;
	}

	public DynamicObjectCollection getCollection() {
		return collection;
	}

	public int getDataCount() {
		return dataCount;
	}

	public void setFormatRowDatas(List<FormatRowData> formatRowDatas) {
		this.formatRowDatas = formatRowDatas;
	}
}
