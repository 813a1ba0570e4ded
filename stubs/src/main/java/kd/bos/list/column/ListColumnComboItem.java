// Stand-in for the platform's ListColumnComboItem: plain; only the members this project calls.
package kd.bos.list.column;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/** One choice offered by a list column (id and caption). */
public class ListColumnComboItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private LocaleString name;

	public ListColumnComboItem() {
	}

	public ListColumnComboItem(String id, LocaleString name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}
