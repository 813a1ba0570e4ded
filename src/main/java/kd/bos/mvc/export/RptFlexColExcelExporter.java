/*
 * Exports a flex-field column as display text: readValue asks a FlexValueFormatter for the report
 * display value and joins list results with semicolons, so ["A","B"] becomes "A;B".
 */
package kd.bos.mvc.export;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FlexValueFormatter;

/**
 * Excel导出环境下弹性域列导出器
 */
class RptFlexColExcelExporter extends RptColExcelExporter {
    private FlexProp flexProp;
    private FieldFormatContext formatContext;
	private FlexValueFormatter flexFormatter;

    public RptFlexColExcelExporter(IColumn column) {
        super(column);
        this.flexProp = (FlexProp) ((ReportColumn) column).getFieldProperty();
    }

    public FieldFormatContext getFormatContext() {
        return formatContext;
    }

    /**
     * Must be set before the first getFlexFormatter call, because the formatter is built once with
     * the context present then, and later calls don't replace it.
     */
    public void setFormatContext(FieldFormatContext formatContext) {
        this.formatContext = formatContext;
    }

    public FlexValueFormatter getFlexFormatter() {
		if (flexFormatter == null) {
			flexFormatter = new FlexValueFormatter(formatContext, getColumn().getFieldKey());
		}
		return flexFormatter;
	}

    @Override
    protected Object readValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
        Object value = null;
        FlexValueFormatter flexFormatter = getFlexFormatter();
        Object list = flexFormatter.getDisplayValueForReport(rowData, flexProp, flexProp.getBasePropertyKey());
        if(list instanceof ArrayList<?>) {
        	// List elements are treated as strings; any other result, including null, is returned
        	// as it is.
        	value = String.join(";", (ArrayList<String>)list);
        } else {
        	value = list;
        }
        return value;
    }
}
