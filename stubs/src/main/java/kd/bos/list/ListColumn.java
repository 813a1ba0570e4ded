// Stand-in for the platform's ListColumn: plain; only the members this project calls.
package kd.bos.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/** A plain column of a bill list: field key, caption, the container it sits in. */
public class ListColumn extends Control implements IListColumn {
	private String listFieldKey;
	private LocaleString caption;
	private Container parent;
	private String parentViewKey;
	private SeqColumnType seqColType;
	private Map<String, String> columnServiceContext = new HashMap<>();
	private ListColumnContext context;
	private int summary;

	public ListColumn() {
	}

	public ListColumn(String key, String listFieldKey, LocaleString caption) {
		super(key);
		this.listFieldKey = listFieldKey;
		this.caption = caption;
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

	/** The view key set, else that of the container: a grid view's key, a merged column's or group's view key. */
	@Override
	public String getParentViewKey() {
		return ListColumns.parentViewKey(parentViewKey, parent);
	}

	@Override
	public SeqColumnType getSeqColType() {
		return seqColType;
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

	/** 1 when the column shows the total of its field. */
	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}
}
