// Stand-in for the platform's FormatRowData: plain; only the members this project calls.
package kd.bos.entity.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The formatted cells of one exported list row, in column order. */
public class FormatRowData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<Object> fieldDatas = new ArrayList<>();

	public void add(Object formatFieldData) {
		fieldDatas.add(formatFieldData);
	}
}
