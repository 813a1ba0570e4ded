// Stand-in for the platform's FlexValueFormatter: plain; only the members this project calls.
package kd.bos.form.field.format;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.field.FieldEdit;

/** Reads the value of a flex (auxiliary dimension) field of a row for display. */
public class FlexValueFormatter {
	private final FieldFormatContext context;
	private final String fieldKey;
	private Map<String, Object> baseKeyMapFlexProperties;

	public FlexValueFormatter(FieldFormatContext context, String fieldKey) {
		this.context = context;
		this.fieldKey = fieldKey;
	}

	public FieldFormatContext getContext() {
		return context;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	/** Lookups cached for the current page (null clears them). */
	public void setBaseKeyMapFlexProperties(Map<String, Object> baseKeyMapFlexProperties) {
		this.baseKeyMapFlexProperties = baseKeyMapFlexProperties;
	}

	/** The flex field's value in the row (a referenced object as its primary key). */
	public Object getDisplayValueForReport(DynamicObject rowData, FlexProp flexProp, String basePropertyKey) {
		return FieldEdit.toClientValue(FieldFormatHandler.valueAt(rowData, fieldKey));
	}
}
