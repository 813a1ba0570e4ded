// Stand-in for the platform's ComboSearchValue: plain; only the members this project calls.
package kd.bos.list.column;

import java.io.Serializable;

/** A search on a special list column: the list's entity and the column. */
public class ComboSearchValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private String entityId;
	private ListColumnMeta listColumnMeta;

	public ComboSearchValue() {
	}

	public ComboSearchValue(String entityId, ListColumnMeta listColumnMeta) {
		this.entityId = entityId;
		this.listColumnMeta = listColumnMeta;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public ListColumnMeta getListColumnMeta() {
		return listColumnMeta;
	}
}
