/*
 * Exports a time column as the display text of its base property, turning null, empty or
 * whitespace-only text into null; formatting is inherited unchanged and desensitizing still
 * applies.
 */
package kd.bos.mvc.export;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.report.ReportColumn;

/**
 * Excel导出环境下时间列导出器
 */
class RptTimeColExcelExporter extends RptColExcelExporter {
    private TimeProp timeProp;

    public RptTimeColExcelExporter(IColumn column) {
        super(column);
        // The column must be a ReportColumn whose field property is a TimeProp, or this cast
        // fails.
        timeProp = (TimeProp) ((ReportColumn) column).getFieldProperty();
    }

    @Override
    public Object readValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
        Object basePropDisplayValue = timeProp.getBasePropDisplayValue(rowData);
        String timeStr = basePropDisplayValue == null ? "" : basePropDisplayValue.toString();
        return StringUtils.isBlank(timeStr) ? null : timeStr;
    }
}
