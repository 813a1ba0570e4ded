// Stand-in for the platform's BeforeCreateListColumnsArgs: plain; only the members this project calls.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {
	private static final long serialVersionUID = 1L;
	/**
	 * The lists start empty here and the constructor fills none of them; in the platform,
	 * listColumns already holds the list's columns when the event is raised.
	 */
	private final List<IListColumn> listColumns = new ArrayList<>();
	private final List<IListColumn> listGroupColumns = new ArrayList<>();
	private final List<IListColumn> mergeListColumns = new ArrayList<>();
	private final List<IListColumn> dynamicTextListColumns = new ArrayList<>();

	public BeforeCreateListColumnsArgs(Object source) {
		super(source);
	}

	public List<IListColumn> getListColumns() {
		return listColumns;
	}

	public List<IListColumn> getListGroupColumns() {
		return listGroupColumns;
	}

	public List<IListColumn> getMergeListColumns() {
		return mergeListColumns;
	}

	public List<IListColumn> getDynamicTextListColumns() {
		return dynamicTextListColumns;
	}
}
