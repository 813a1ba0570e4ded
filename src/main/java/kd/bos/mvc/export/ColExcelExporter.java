package kd.bos.mvc.export;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.report.DateTimeReportColumn;
import kd.bos.entity.report.ReportColumn;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Excel导出环境下列导出器：读取一列的单元格值，并给出单元格样式
 *
 * GridExcelExporter creates one exporter per column ({@link #create}) and asks it, row by row, for
 * the value ({@link #getValue}), then for the style and the style flag that the value needs.
 * This base reads the column's own value and leaves the style to the exporter (null); the
 * report-column subclasses format, style and desensitize the value by property type.
 */
class ColExcelExporter {
    private static final String BOS_FORM_MVC = "bos-form-mvc";

    private final IColumn column;

    /**
     * Style of the last value read; null lets GridExcelExporter pick its text style.
     */
    protected CellStyle cellStyle;

    /**
     * Which kind of style the last value got: 0 none, 1 formula, 2 decimal, 3 common, 5 date.
     * GridExcelExporter uses it in the key of its row-style cache.
     */
    protected int indexOldStyle;

    public ColExcelExporter(IColumn column) {
        this.column = column;
    }

    /**
     * 按列类型创建列导出器：报表列按字段属性（弹性域、时间、下拉列表、日期、数值）选择导出器，
     * 其它列使用本类
     */
    static ColExcelExporter create(IColumn col, GridExcelExporter<?> owner) {
        // Columns other than report columns get this base, which leaves the style null.
        if (!(col instanceof ReportColumn)) {
            return new ColExcelExporter(col);
        }
        ReportColumn reportColumn = (ReportColumn) col;
        // May be null; the column class and its field type then choose the exporter.
        DynamicProperty prop = reportColumn.getFieldProperty();
        RptColExcelExporter exporter;
        // Checks run in order and the first match wins: a DateTimeReportColumn gets the date
        // exporter even when its property is a DecimalProp.
        if (prop instanceof FlexProp) {
            RptFlexColExcelExporter flexExporter = new RptFlexColExcelExporter(col);
            // The flex formatter is built from this context on the first read.
            flexExporter.setFormatContext(owner.getFormatContext());
            exporter = flexExporter;
        } else if (prop instanceof TimeProp) {
            exporter = new RptTimeColExcelExporter(col);
        } else if (prop instanceof ComboProp && !(prop instanceof MulComboProp)) {
            // A multi-select value holds several item names, which one item lookup cannot map.
            exporter = new RptComboColExporter(col);
        } else if (col instanceof DateTimeReportColumn || prop instanceof DateTimeProp || prop instanceof DateProp) {
            exporter = new RptDateColExcelExporter(col);
        } else if (prop instanceof DecimalProp || prop instanceof FormulaProp
                || (prop == null && isNumberFieldType(reportColumn.getFieldType()))) {
            exporter = new RptDecimalColExcelExporter(col);
        } else {
            exporter = new RptColExcelExporter(col);
        }
        // Every report-column exporter gets the owner's workbook; the base exporter does not.
        exporter.setWb(owner.getWb());
        return exporter;
    }

    private static boolean isNumberFieldType(String fieldType) {
        if (fieldType == null) {
            return false;
        }
        // Lower-cased first, so "Amount" and "QTY" count as number types.
        switch (fieldType.toLowerCase()) {
            case "decimal":
            case "amount":
            case "price":
            case "qty":
            case "formula":
                return true;
            default:
                return false;
        }
    }

    public IColumn getColumn() {
        return column;
    }

    /**
     * 读取列的业务值；复选框报表列按展示形式转换为显示值（对号，或是/否）
     *
     * The exporter is reused for every row, so the style of the previous value is cleared first.
     */
    public Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
        cellStyle = null;
        indexOldStyle = 0;
        Object value = column.getValue(rowData, numberFormatProvider);
        if (column instanceof ReportColumn) {
            ReportColumn reportColumn = (ReportColumn) column;
            // Compared as written, so only the lower-case "checkbox" field type is converted;
            // values other than Boolean pass through unchanged.
            if ("checkbox".equals(reportColumn.getFieldType()) && value instanceof Boolean) {
                return getCheckBoxDisplayValue(reportColumn, (Boolean) value);
            }
        }
        return value;
    }

    /**
     * Show style 0 gives "√" for true and nothing for false; show style 1 gives the column's
     * titles, or 是/否 when none is set. Any other style keeps the text of the value.
     */
    private static Object getCheckBoxDisplayValue(ReportColumn reportColumn, Boolean value) {
        if (reportColumn.getCheckBoxReportShowStyle() == 0) {
            // A false value gives null, an empty cell.
            return value ? "√" : null;
        } else if (reportColumn.getCheckBoxReportShowStyle() == 1) {
            if (value) {
                // Only a null title falls back to the localized 是/否.
                return reportColumn.getOTitleReport() == null
                        ? ResManager.loadKDString("是", "ColExcelExporter_0", BOS_FORM_MVC, new Object[0])
                        : reportColumn.getOTitleReport();
            }
            return reportColumn.getXTitleReport() == null
                    ? ResManager.loadKDString("否", "ColExcelExporter_1", BOS_FORM_MVC, new Object[0])
                    : reportColumn.getXTitleReport();
        }
        // Any other show style gives "true" or "false".
        return value.toString();
    }

    public CellStyle getCellStyle() {
        return cellStyle;
    }

    public int getIndexOldStyle() {
        return indexOldStyle;
    }
}
