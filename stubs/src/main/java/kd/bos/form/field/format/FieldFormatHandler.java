// Stand-in for the platform's FieldFormatHandler: plain; only the members this project calls.
package kd.bos.form.field.format;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.VoucherNoColumnDesc;
import kd.bos.form.field.FieldEdit;
import kd.bos.permission.api.FieldControlRule;

/**
 * Formats list cells plainly: the value at the column's field path ("org.name" walks through the
 * referenced object), a referenced object as its primary key, a field the rule forbids reading as
 * null (a column a list service fills: the service's value for the row); then the package-data
 * listeners of the context may replace the value.
 */
public class FieldFormatHandler {
	private final FieldFormatContext context;
	private EntityType entityType;

	public FieldFormatHandler(FieldFormatContext context) {
		this.context = context;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	/** Formats one cell and appends its value to rowValues. */
	public FieldFormatResult formatRow(DynamicObject row, AbstractColumnDesc column, FieldControlRule fieldControlRule, List<Object> rowValues) {
		String fieldKey = column.getFieldKey();
		Object value = column.getColumnServiceName() == null ? FieldEdit.toClientValue(valueAt(row, fieldKey)) : serviceValue(row, column);
		if (fieldControlRule != null) {
			Set<String> canNotRead = fieldControlRule.getCanNotReadFields();
			if (canNotRead != null && canNotRead.contains(fieldKey)) {
				value = null;
			}
		}
		List<Consumer<PackageDataEvent>> listeners = context.getPackageDataListeners();
		if (listeners != null && !listeners.isEmpty()) {
			PackageDataEvent evt = new PackageDataEvent(this, row, fieldKey, value);
			for (Consumer<PackageDataEvent> listener : listeners) {
				listener.accept(evt);
			}
			value = evt.getFormatValue();
		}
		rowValues.add(value);
		FieldFormatResult result = new FieldFormatResult();
		result.setFormatFieldData(value);
		return result;
	}

	/** A column a service fills: the value it computed for the row (voucher numbers, approvers) by the row's pk. */
	private static Object serviceValue(DynamicObject row, AbstractColumnDesc column) {
		Map<String, ?> values = column instanceof VoucherNoColumnDesc ? ((VoucherNoColumnDesc) column).getVchNums()
				: column.getPackageServiceResultMap();
		return values == null || row.getPkValue() == null ? null : values.get(row.getPkValue().toString());
	}

	/** The value at a dotted field path of a data entity (a property named as the whole path first); null when a step is missing. */
	static Object valueAt(DynamicObject row, String path) {
		if (path == null) {
			return null;
		}
		if (row.containsProperty(path)) {
			return FieldEdit.readValue(row, path);
		}
		Object current = row;
		for (String name : path.split("\\.")) {
			if (!(current instanceof DynamicObject)) {
				return null;
			}
			current = FieldEdit.readValue((DynamicObject) current, name);
		}
		return current;
	}
}
