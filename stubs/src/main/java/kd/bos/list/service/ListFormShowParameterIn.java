// Stand-in for the platform's ListFormShowParameterIn: plain; only the members this project calls.
package kd.bos.list.service;

import java.io.Serializable;
import java.util.Map;

/** The input for opening a form from a special list column: column, clicked row pk, entity and the column's context. */
public class ListFormShowParameterIn implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String listColumnMeta;
	private final String pkId;
	private final String entityId;
	private Map<String, String> formShowParameterIn;

	public ListFormShowParameterIn(String listColumnMeta, String pkId, String entityId) {
		this.listColumnMeta = listColumnMeta;
		this.pkId = pkId;
		this.entityId = entityId;
	}

	public String getListColumnMeta() {
		return listColumnMeta;
	}

	public String getPkId() {
		return pkId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setFormShowParameterIn(Map<String, String> formShowParameterIn) {
		this.formShowParameterIn = formShowParameterIn;
	}
}
