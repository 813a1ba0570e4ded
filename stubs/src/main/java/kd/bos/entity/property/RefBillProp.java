// Stand-in for the platform's RefBillProp: plain; only the members this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

/** A reference to a bill. */
public class RefBillProp extends DynamicComplexProperty implements IFieldHandle {
	private static final long serialVersionUID = 1L;
}
