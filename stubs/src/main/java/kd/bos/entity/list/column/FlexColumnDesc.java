// Stand-in for the platform's FlexColumnDesc: plain; only the members this project calls.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A flex-field column; carries the key of its base property. */
public class FlexColumnDesc extends AbstractColumnDesc {
	private final String basePropertyKey;

	public FlexColumnDesc(String fieldKey, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp,
			String basePropertyKey) {
		super(fieldKey, fieldProp, srcFieldProp);
		this.basePropertyKey = basePropertyKey;
	}

	public String getBasePropertyKey() {
		return basePropertyKey;
	}
}
