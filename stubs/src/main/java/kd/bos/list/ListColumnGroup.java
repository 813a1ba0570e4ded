// Stand-in for the platform's ListColumnGroup: plain; only the members this project calls.
package kd.bos.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;

/** A group of list columns under one header. Its items are the columns. */
public class ListColumnGroup extends Container implements IListColumn {
	private String listFieldKey;
	private LocaleString caption;
	private Container parent;
	private String parentViewKey;
	private Map<String, String> columnServiceContext = new HashMap<>();
	private ListColumnContext context;

	public ListColumnGroup() {
	}

	public ListColumnGroup(String key) {
		super(key);
	}

	@Override
	public String getListFieldKey() {
		return listFieldKey;
	}

	public void setListFieldKey(String listFieldKey) {
		this.listFieldKey = listFieldKey;
	}

	@Override
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@Override
	public Container getParent() {
		return parent;
	}

	public void setParent(Container parent) {
		this.parent = parent;
	}

	@Override
	public String getParentViewKey() {
		return ListColumns.parentViewKey(parentViewKey, parent);
	}

	@Override
	public SeqColumnType getSeqColType() {
		return null;
	}

	@Override
	public Map<String, String> getColumnServiceContext() {
		return columnServiceContext;
	}

	public ListColumnContext getContext() {
		return context;
	}

	@Override
	public void setContext(ListColumnContext context) {
		this.context = context;
	}
}
