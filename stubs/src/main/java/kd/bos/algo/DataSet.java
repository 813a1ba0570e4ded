// Stand-in for the platform's DataSet: plain; only the members this project calls.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Rows held in memory, read once by iteration. */
public class DataSet implements AutoCloseable, Iterable<Row> {
	private final List<String> fieldNames;
	private final List<Row> rows = new ArrayList<>();
	private boolean closed;

	private DataSet(String[] fieldNames, List<Object[]> rows) {
		this.fieldNames = Collections.unmodifiableList(Arrays.asList(fieldNames));
		for (Object[] values : rows) {
			this.rows.add(new Row(this.fieldNames, values));
		}
	}

	public static DataSet of(String[] fieldNames, List<Object[]> rows) {
		return new DataSet(fieldNames, rows == null ? new ArrayList<>() : rows);
	}

	@Override
	public Iterator<Row> iterator() {
		if (closed) {
			throw new AlgoException("DataSet is closed");
		}
		return rows.iterator();
	}

	@Override
	public void close() {
		closed = true;
	}
}
