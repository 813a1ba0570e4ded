/*
 * Replaces a drop-down column's stored value with the combo item found by using that value as the
 * item name, leaving null as null; the column must be a ReportColumn whose field property is a
 * ComboProp.
 */
package kd.bos.mvc.export;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.report.ReportColumn;

/**
 * Excel导出环境下下拉列表列导出器
 */
class RptComboColExporter extends RptColExcelExporter {
    private ComboProp comboProp;

    public RptComboColExporter(IColumn column) {
        super(column);
        comboProp = (ComboProp) ((ReportColumn) column).getFieldProperty();
    }

    @Override
    protected Object formatValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider, Object value) {
        if (value != null) {
            value = comboProp.getItemByName(((String) value));
        }
        return value;
    }
}
