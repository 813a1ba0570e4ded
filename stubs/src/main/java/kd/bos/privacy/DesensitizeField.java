// Stand-in for the platform's DesensitizeField: plain; only the members this project calls.
package kd.bos.privacy;

import kd.bos.dataentity.entity.DynamicObject;

/** A field whose values are desensitised (masked) for privacy. */
public class DesensitizeField {

	private String entityNumber;
	private String propName;
	private String localId;
	private String operateType;
	private DynamicObject dynamicObject;

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public String getLocalId() {
		return localId;
	}

	public String getOperateType() {
		return operateType;
	}

	public DynamicObject getDynamicObject() {
		return dynamicObject;
	}
}
