/*
 * Turns one report column's value in a row into the object written to an Excel export, through a
 * fixed pipeline: readValue fetches the business value, formatValue lets a subclass reshape it,
 * and desensitizeValue masks it when privacy rules apply. Subclasses override only those two
 * hooks. The class also builds cell styles on the workbook passed to setWb and caches them per
 * exporter instance, so setWb must be called before any style getter. Every style it builds gets
 * thin borders on all four sides.
 */
package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.report.ReportColumn;
import kd.bos.lang.Lang;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Excel导出环境下报表列导出器
 * 包含属性业务值处理和数据脱敏
 */
class RptColExcelExporter extends ColExcelExporter {

    private SXSSFWorkbook wb;
    /**
     * Keyed by precision and alignment joined with a space, for example "2 default", so each
     * combination creates only one workbook style.
     */
    private Map<String, CellStyle> decimalStyles = new HashMap<>();
    /**
     * Keyed by "FORMULA_" followed by the alignment text.
     */
    private Map<String, CellStyle> formulaStyles = new HashMap<>();
    private CellStyle commonStyle = null;

    public RptColExcelExporter(IColumn column) {
        super(column);
    }

    public ReportColumn getReportColumn() {
        return (ReportColumn) getColumn();
    }

    /**
     * Final so the read, format, desensitize order stays fixed; masking runs last and therefore
     * sees the already formatted value.
     */
    @Override
    public final Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
        Object value = readValue(rowData, numberFormatProvider);
        value = formatValue(rowData, numberFormatProvider, value);
        return desensitizeValue(rowData, value);
    }

    /**
     * 读取属性业务值
     */
    protected Object readValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
        return super.getValue(rowData, numberFormatProvider);
    }

    /**
     * 格式化列数据
     */
    protected Object formatValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider, Object value) {
        return value;
    }

    /**
     * 脱敏数据
     */
    protected Object desensitizeValue(DynamicObject rowData, Object value) {
        // With no column at all the value passes through unchanged.
        if (getReportColumn() == null) return value;
        boolean canDesensitize = getReportColumn().isDesensitized();
        if (canDesensitize) {
            String operateType = "EXPORT";
            boolean isDesensitizeField = false;
            IDataEntityProperty thisFieldProp = getReportColumn().getFieldProperty();
            // Without a field property the privacy check is skipped and the value stays unmasked;
            // otherwise the check is given the current language, the EXPORT operation and the row.
            if (thisFieldProp != null)
                isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp,
                        Lang.get().toString(), operateType, rowData);
            if (isDesensitizeField) {
                // Array values are masked element by element, and the same array is returned with
                // its elements replaced.
                if (value instanceof Object[]) {
                    Object[] val = (Object[]) value;
                    for (int i = 0;i < val.length;i ++) {
                        val[i] = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp,
                                Lang.get().toString(), operateType, rowData, val[i]);
                    }
                } else {
                    value = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp,
                            Lang.get().toString(), operateType, rowData, value);
                }
            }
            return value;
        } else {
            return value;
        }

    }

    public SXSSFWorkbook getWb() {
        return wb;
    }

    public void setWb(SXSSFWorkbook wb) {
        this.wb = wb;
    }

    public CellStyle getCommonStyle() {
        // Built on first use and then reused for every cell of this column.
        if(commonStyle == null){
            commonStyle = wb.createCellStyle();
            setCommonStyle(commonStyle);
        }
        return commonStyle;
    }

    public CellStyle getFormulaStyle(String align) {
        String style = "FORMULA_" + align;
        CellStyle formulaStyle = formulaStyles.get(style);
        if (formulaStyle == null) {
            formulaStyle = wb.createCellStyle();
            setCommonStyle(formulaStyle);
            // Data format 0 is the built-in General format, so formula results show as Excel
            // computes them.
            formulaStyle.setDataFormat((short) 0);
            formulaStyle.setAlignment(getAlignment(align));
            formulaStyles.put(style,formulaStyle);
        }

        return formulaStyle;
    }

    public CellStyle getDecimalStyle(int precision, String align) {
        CellStyle decimalStyle = decimalStyles.get(precision + " " + align);
        if (decimalStyle == null) {
            String format = "_(#,##0.00_);_(-#,##0.00_)";
            // Each ".00" becomes a point followed by precision zeros: precision 3 gives
            // "_(#,##0.000_);_(-#,##0.000_)", while precision 0 or below drops the decimals,
            // giving "_(#,##0_);_(-#,##0_)".
            format = format.replaceAll("\\.00", precision > 0 ? String.format(".%0" + precision + "d", 0) : "");
            decimalStyle = wb.createCellStyle();
            setCommonStyle(decimalStyle);
            decimalStyle.setDataFormat(wb.createDataFormat().getFormat(format));
            decimalStyle.setAlignment(getAlignment(align));
            decimalStyles.put(precision + " " + align, decimalStyle);
        }
        return decimalStyle;
    }


    private static void setCommonStyle(CellStyle cellStyle) {
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
    }

    private HorizontalAlignment getAlignment(String align) {
        try {
            // Matches the upper-cased text to a constant, so "left" gives LEFT; "default", unknown
            // names and null (its exception is caught) all fall back to GENERAL.
            return HorizontalAlignment.valueOf(align.toUpperCase());
        } catch (Throwable e) {
            return HorizontalAlignment.GENERAL;
        }
    }
}
