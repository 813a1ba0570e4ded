// Stand-in for the platform's DynamicComplexProperty: plain; only the members this project calls.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * A reference to one data entity of the complex type. Its id is kept in the reference-id property
 * (e.g. "org" -> "org_id"): setting the reference also sets the id.
 */
public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
	private static final long serialVersionUID = 1L;

	private IDataEntityType complexType;
	private String refIdPropName;
	private IDataEntityProperty refIdProp;

	public DynamicComplexProperty() {
	}

	public DynamicComplexProperty(String name, IDataEntityType complexType) {
		super(name, DynamicObjectType.class);
		this.complexType = complexType;
	}

	@Override
	public IDataEntityType getComplexType() {
		return complexType;
	}

	public void setComplexType(IDataEntityType complexType) {
		this.complexType = complexType;
	}

	/** Class-typed view of the complex type. */
	public DynamicObjectType getDynamicComplexPropertyType() {
		return complexType instanceof DynamicObjectType ? (DynamicObjectType) complexType : null;
	}

	public String getRefIdPropName() {
		if (refIdPropName == null && refIdProp != null) {
			return refIdProp.getName();
		}
		return refIdPropName;
	}

	public void setRefIdPropName(String refIdPropName) {
		this.refIdPropName = refIdPropName;
	}

	public IDataEntityProperty getRefIdProp() {
		return refIdProp;
	}

	public void setRefIdProp(IDataEntityProperty refIdProp) {
		this.refIdProp = refIdProp;
	}
}
