// Stand-in for the platform's BasedataProp: plain; only the members this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

/** A reference to one basedata record of baseEntityId; the record id is kept in the reference-id property. */
public class BasedataProp extends DynamicComplexProperty implements IFieldHandle {
	private static final long serialVersionUID = 1L;

	private String baseEntityId;
	private String displayProp;
	private boolean mustInput;

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	/** The db type of the reference id (that of the id property; BIGINT when it has none). */
	public int getDbType() {
		return getRefIdProp() instanceof ISimpleProperty ? ((ISimpleProperty) getRefIdProp()).getDbType() : java.sql.Types.BIGINT;
	}
}
