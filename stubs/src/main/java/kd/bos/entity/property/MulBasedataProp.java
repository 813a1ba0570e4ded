// Stand-in for the platform's MulBasedataProp: plain; only the members this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

/** Several references to basedata of baseEntityId; each row of the item type holds one (fbasedataid). */
public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle {
	private static final long serialVersionUID = 1L;

	private String baseEntityId;

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}
}
