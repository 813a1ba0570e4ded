/*
 * Exports date-time report columns: when the read value is an array, its first element becomes the
 * cell text and a cell style is chosen from the column's display mask. Only the two plain date
 * masks get a dedicated Excel date format, cached per mask; a blank mask and non-date-time columns
 * share the common bordered style.
 */
package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.report.DateTimeReportColumn;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;

/**
 * Excel导出环境下日期时间列导出器
 */
class RptDateColExcelExporter extends RptColExcelExporter {
    private Map<String, CellStyle> dateStyle = null;

    public RptDateColExcelExporter(IColumn column) {
        super(column);
    }

    @Override
    protected Object formatValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider, Object value) {
        // Non-array values pass through and leave the inherited cellStyle unchanged; an array
        // needs a non-null first element.
        if (value instanceof Object[]) {
            Object[] val = (Object[]) value;
            value = val[0].toString();
            cellStyle = getDateStyle();
        }
        return value;
    }

    private CellStyle getDateStyle() {
        IColumn column = getColumn();
        CellStyle dateCellStyle = null;
        if (column instanceof DateTimeReportColumn) {
            DateTimeReportColumn dateColumn = (DateTimeReportColumn) column;
            String mask = dateColumn.getMask();
            // A blank mask is handled like a column that is not a DateTimeReportColumn: common
            // style and indexOldStyle 3.
            if (StringUtils.isBlank(mask)) {
                indexOldStyle = 3;
                dateCellStyle = getCommonStyle();
            } else if (StringUtils.equals(mask, "yyyy/MM/dd") || StringUtils.equals(mask, "yyyy-MM-dd")) {
                // Only these two masks are mapped to an Excel data format, built once per mask and
                // then reused.
                if (dateStyle == null) {
                    dateStyle = new HashMap<>(16);
                }
                dateCellStyle = dateStyle.get(mask);
                if (dateStyle.get(mask) == null) {
                    dateCellStyle = getWb().createCellStyle();
                    DataFormat format = getWb().createDataFormat();
                    dateCellStyle.setDataFormat(format.getFormat(mask));
                    dateStyle.put(mask, dateCellStyle);
                }
                // Borders are applied on every call, including to a style taken from the cache.
                setCommonStyle(dateCellStyle);
                indexOldStyle = 5;
            } else {
                // Any other mask gives a null style and leaves indexOldStyle as it was.
                dateCellStyle = null;
            }
        } else {
            indexOldStyle = 3;
            dateCellStyle = getCommonStyle();
        }
        return dateCellStyle;
    }

    private static void setCommonStyle(CellStyle cellStyle) {
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
    }

}
