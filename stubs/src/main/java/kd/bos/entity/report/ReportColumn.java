// Stand-in for the platform's ReportColumn: plain; only the members this project calls.
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;

/** A report column: field key and type, the row property it reads, and its display settings. */
public class ReportColumn extends AbstractReportColumn implements IColumn {

	private static final long serialVersionUID = 1L;

	private String fieldKey;
	private String fieldType;
	private transient DynamicProperty fieldProperty;
	private boolean refOrg;
	private String orgFuncs;
	private String refBasedataProp;
	private int scale;
	private String currencyField;
	private String measureUnitField;
	private String entityId;
	private String formula;
	private String displayProp;
	private String dateIndex;
	private ColumnStyle style;
	private String tableHeaderCellBackColor;
	private boolean hide;
	private int checkBoxReportShowStyle;
	private String oTitleReport;
	private String xTitleReport;
	private boolean desensitized;
	private boolean noDisplayScaleZero;
	private LocaleString width;

	public ReportColumn() {
	}

	public ReportColumn(String fieldKey, String fieldType, LocaleString caption) {
		this.fieldKey = fieldKey;
		this.fieldType = fieldType;
		setCaption(caption);
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	/** "text", "integer", "decimal", "amount", "date", "basedata", "combofield", "checkbox", "picture" ... */
	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public DynamicProperty getFieldProperty() {
		return fieldProperty;
	}

	public void setFieldProperty(DynamicProperty fieldProperty) {
		this.fieldProperty = fieldProperty;
	}

	public void setRefOrg(boolean refOrg) {
		this.refOrg = refOrg;
	}

	public void setOrgFuncs(String orgFuncs) {
		this.orgFuncs = orgFuncs;
	}

	public String getRefBasedataProp() {
		return refBasedataProp;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getCurrencyField() {
		return currencyField;
	}

	public String getMeasureUnitField() {
		return measureUnitField;
	}

	/** The referenced entity of a basedata column. */
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	/** Key of the data-set column this column reads, when it differs from the field key. */
	public String getDateIndex() {
		return dateIndex;
	}

	public ColumnStyle getStyle() {
		return style;
	}

	public String getTableHeaderCellBackColor() {
		return tableHeaderCellBackColor;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	/** A picture column (field type "picture"). */
	public boolean isPicture() {
		return "picture".equals(fieldType);
	}

	/** How a checkbox shows: 0 a tick, 1 the yes/no titles. */
	public int getCheckBoxReportShowStyle() {
		return checkBoxReportShowStyle;
	}

	public String getOTitleReport() {
		return oTitleReport;
	}

	public String getXTitleReport() {
		return xTitleReport;
	}

	public boolean isDesensitized() {
		return desensitized;
	}

	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	/** The row's value of this column; a referenced object gives its display property (or name). */
	public Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		if (rowData == null || fieldKey == null || !rowData.containsProperty(fieldKey)) {
			return null;
		}
		Object value = rowData.get(fieldKey);
		if (value instanceof DynamicObject) {
			DynamicObject ref = (DynamicObject) value;
			String prop = displayProp != null && !displayProp.isEmpty() ? displayProp : "name";
			return ref.containsProperty(prop) ? ref.get(prop) : ref.getPkValue();
		}
		return value;
	}

	/** Formats a value for display: decimals take the column's scale, others are returned as they are. */
	public Object formatCell(DynamicObject rowData, Object value, Object formatContext) {
		if (value instanceof BigDecimal && scale > 0) {
			return ((BigDecimal) value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
		}
		return value;
	}
}
