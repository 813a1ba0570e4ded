// Stand-in for the platform's FieldProp: plain; only the members this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/** A simple field of a form: a DynamicSimpleProperty with the field handle. */
public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {
	private static final long serialVersionUID = 1L;

	private boolean mustInput;

	public FieldProp() {
	}

	public FieldProp(String name, Class<?> propertyType, Object defaultValue) {
		super(name, propertyType, defaultValue);
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}
}
