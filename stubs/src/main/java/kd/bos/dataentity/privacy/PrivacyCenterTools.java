// Stand-in for the platform's PrivacyCenterTools: plain; only the members this project calls.
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.filter.FilterField;

public class PrivacyCenterTools {

	/** The filter field's property when it is shown masked for the operation type, else null. */
	public static IDataEntityProperty isDesensitized(FilterField filterField, String operateType) {
		if (filterField == null) {
			return null;
		}
		IDataEntityProperty prop = filterField.getFieldProp();
		return PrivacyCenterUtils.isDesensitizeField(prop, null, operateType, null) ? prop : null;
	}
}
