// Stand-in for the platform's SetCellsDataEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;
import java.util.Map;

/** The packaged page data of a list (rows, data index) before it goes to the client. */
public class SetCellsDataEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> data;

	public SetCellsDataEvent(Object source, Map<String, Object> data) {
		super(source);
		this.data = data;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
