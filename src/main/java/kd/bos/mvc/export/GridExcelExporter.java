/*
 * Writes a report grid into a caller-supplied streaming Excel workbook, possibly over several
 * export calls that each pass one page of rows. On the first page (loopTimes 0) it writes a
 * caption row, an optional search-condition row, and a multi-row header built from the column
 * tree. Header cells first hold field keys so that equal neighbours can be merged, and are then
 * renamed to captions. Every call flattens the valid columns, builds one ColExcelExporter per
 * column and writes one row per data object, applying column back colours, per-row colour styles
 * and merge rules. Styles are cached in maps keyed by alignment, colour or precision so that
 * repeated cells share one workbook style, and endExport lets the merge rules finish after the
 * last page.
 */
package kd.bos.mvc.export;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.IColumn;
import kd.bos.entity.IColumnGroup;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.RowCellStyle;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.constant.UserParaType;
import kd.bos.report.ReportList;
import kd.bos.report.events.MergeColumnRule;
import kd.bos.report.flex.FlexColumnSplitService;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 列表的excel导出
 */
public class GridExcelExporter<T extends IBaseColumn> implements IExporter<T> {
	/**
	 * Written to only when reading a unit or currency precision throws KDException.
	 */
	private static final Log log = LogFactory.getLog(GridExcelExporter.class);
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	/**
	 * Alignment key passed to getTextStyle for columns without a style of their own; getAlignment
	 * maps it to GENERAL because it names no HorizontalAlignment constant.
	 */
	private static final String CELLSTYLE_ALIGN_DEFAULT = "default";
	/**
	 * Search-condition text longer than this is cut to this many characters plus an ellipsis by
	 * getSearchConditionByLength.
	 */
	private static final int MAX_SEARCH_CONDITION_LENGTH = 10000;
	/**
	 * Reassigned on every header cell by getHeadColumnStyle, so it holds only the most recently
	 * built header style.
	 */
	private XSSFCellStyle headColumnStyle = null;
	private CellStyle commonStyle = null;
	/**
	 * Header rows from the top; entry i sits at sheet row i + filterRows, and the list size is the
	 * header height that body rows are placed below.
	 */
	private List<SXSSFRow> headRows = new ArrayList<SXSSFRow>();
	/**
	 * Next leaf column to fill while the header is built; afterwards it equals the number of leaf
	 * header columns and bounds the matrix used for merging and renaming.
	 */
	private int colIndex = 0;
	/**
	 * Sheet row after the last body row written, handed to the merge rules by endExport.
	 */
	private int rowIndex = 0;
	/**
	 * Flattened columns from the last createColExcelExporters call, index-aligned with
	 * colExporters so that a column's exporter is found by its position.
	 */
	private List<IColumn> columns;
	private List<ColExcelExporter> colExporters;

	private String caption;
	private String searchCondition;
	/**
	 * Field keys mapped to true are hidden by the user and are dropped from the header and the
	 * body; absent or false keys are exported.
	 */
	private Map<String, Boolean> map = new HashMap<String, Boolean>();
	/**
	 * 行样式
	 */
	private List<RowCellStyle> rowCellStyles = new ArrayList<>();

	private List<RowCellStyle> getRowCellStyles() {
		return rowCellStyles;
	}
	private Map getRowStyleMap() {
		return rowStyleMap;
	}

	/**
	 * 存放行的序号和样式集合的下标
	 */
	private Map<Integer, Integer> rowStyleMap = new HashMap<>();
	public Map<String, Boolean> getMap() {
		return map;
	}
	/**
	 * 是否显示数字0
	 */
	private boolean isShowZero = true;
	/**
	 * Must be set with setWb before export, which reads the sheet named sheetName from it instead
	 * of creating one, so that sheet must already exist.
	 */
	private SXSSFWorkbook wb;
	private SXSSFSheet sheet;

	/**
	 * Zero-based page number of the current export call; only page 0 writes title, header, widths
	 * and header merges, and it offsets where body rows start.
	 */
	private int loopTimes;
	/**
	 * Rows per page; multiplied by loopTimes to place each page's rows after those of earlier
	 * pages.
	 */
	private int size;

	public void setMap(Map<String, Boolean> map) {
		this.map = map;
	}

	/**
	 * Replaces the rules only for a non-empty list, so null or an empty list keeps earlier rules;
	 * each rule's init runs here, before any row is written.
	 */
	public void setMergeColumnRules(List<MergeColumnRule> mergeColumnRules) {
		if (!CollectionUtils.isEmpty(mergeColumnRules)) {
			this.mergeColumnRules = mergeColumnRules;

			for(MergeColumnRule rule : mergeColumnRules){
				rule.init();
			}
		}
	}


	public String getSearchCondition() {
		return searchCondition;
	}

	/**
	 * Example: a 12,000-character condition becomes its first 10,000 characters followed by "...";
	 * shorter text is returned unchanged. Callers check first that the condition is not blank.
	 */
	private String getSearchConditionByLength() {
		String sc;
		if (searchCondition.length() > MAX_SEARCH_CONDITION_LENGTH) {
			sc = searchCondition.substring(0, MAX_SEARCH_CONDITION_LENGTH) + "...";
		} else {
			sc = searchCondition;
		}
		return sc;
	}

	public void setSearchCondition(String searchCondition) {
		this.searchCondition = searchCondition;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Rows above the header: 1 for the title alone, 2 when a search-condition row follows; set by
	 * createSearchCondition on page 0.
	 */
	private int filterRows = 0;
	/**
	 * Created on the first call and reused, with only its page data and page size replaced on
	 * later pages.
	 */
	private FieldFormatContext formatContext;
	private ReportList reportList;
	private FlexColumnSplitService flexColumnSplitService;
	/**
	 * A blank name is reset to this default at the start of export.
	 */
	private String sheetName = "sheet1";
	/**
	 * 合并单元格的规则
	 */
	private List<MergeColumnRule> mergeColumnRules;

	public void setReportList(ReportList reportList) {
		this.reportList = reportList;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	/**
	 * Same as the four-argument export with an empty list of row styles.
	 */
	public String export(List<T> columns, DynamicObjectCollection data,
			NumberFormatProvider numberFormatProvider) {
		return export(columns, data, numberFormatProvider, new ArrayList<>());
	}

	/**
	 * 导出报表文件的方法
	 *
	 * @param columns
	 *            数据表格的列集合
	 * @param data
	 *            数据表格的数据
	 */
	public String export(List<T> columns, DynamicObjectCollection data,
			NumberFormatProvider numberFormatProvider, List<RowCellStyle> rowCellStyles) {
		// Null data or an empty column list writes nothing; every path through export returns
		// null.
		if (data == null) {
			return null;
		}
		if (columns == null || columns.isEmpty()) {
			return null;
		}
		// Export later reads the report list's view for the zero-display option, so a report list
		// must be set before calling export.
		if (this.reportList != null) {
			this.flexColumnSplitService = this.reportList.getFlexColumnSplitService();
		}
		// Finds the first ReportColumn keyed fseq and moves it to the front of the caller's list
		// in place; for example [a, b, fseq, c] becomes [fseq, a, b, c].
		int fseqIndex = -1;
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i) instanceof ReportColumn) {
				ReportColumn reportColumn = (ReportColumn) columns.get(i);
				if ("fseq".equals(reportColumn.getFieldKey())) {
					fseqIndex = i;
					break;
				}
			}
		}
		if (fseqIndex != -1 && fseqIndex != 0) {
			ReportColumn reportColumn = (ReportColumn) columns.get(fseqIndex);
			columns.remove(fseqIndex);
			columns.add(0, (T) reportColumn);
		}
		if (StringUtils.isBlank(this.sheetName)) {
			this.sheetName = "sheet1";
		}
		// Only page 0 builds the title, condition and header rows; headRows and colIndex are reset
		// first because createHeadColumn appends to them, and createSearchCondition must run first
		// because it sets filterRows, which places the header rows.
		if (getLoopTimes() == 0) {
			sheet = wb.getSheet(sheetName);
			colIndex = 0;
			headRows = new ArrayList<SXSSFRow>();
			createSearchCondition(wb, sheet, columns);
			createHeadColumn(wb, sheet, columns, 0);
		}
		// Maps each style's row number to its index in the new list; when two styles share a row
		// number the later one wins, and entries put in on earlier calls are not removed.
		this.rowCellStyles = rowCellStyles;
		int index = 0;
		// 将行的序号和集合的下标存放到map中去
		for (RowCellStyle rowCellStyle : rowCellStyles) {
			rowStyleMap.put(rowCellStyle.getRow(), index);
			index++;
		}
		// Flattens column groups into their valid leaf columns in display order; the body is
		// written from this flat list.
		List<IColumn> cols = new ArrayList<>();
		toReportColumns(columns, cols);
		// Built once with descriptions of the flex columns so that flex formatters can resolve
		// their values; later pages only swap in new page data and size.
		if (formatContext == null) {
			formatContext = new FieldFormatContext((MainEntityType) null, getColumnDesc(cols), data);
			formatContext.setForExport(true);
			formatContext.setPerPageSize(data.size());
		} else {
			formatContext.setPerPageSize(data.size());
			formatContext.setPageData(data);
		}
		// Clears the base-key property map held by each cached flex formatter before the new page
		// is formatted.
		for (FlexValueFormatter value : flexFormaterMap.values()) {
			value.setBaseKeyMapFlexProperties(null);
		}
		// Read first from the page cache and, if absent there, from the current user's grid option
		// parameter for this form and report list. Any non-empty value other than "true" (ignoring
		// case) turns isShowZero off; null or empty leaves it unchanged.
		String isShowZeroStr = this.reportList.getView().getPageCache().get("isshowzero_weiling");
		if (isShowZeroStr == null) {
			DynamicObject parameter = ParameterReader.getUserOptionParameter(RequestContext.get().getCurrUserId(),
					this.reportList.getView().getFormShowParameter().getFormId(), "bos_gridoptiontpl", UserParaType.GRID,
					this.reportList.getKey());
			if (parameter != null && parameter.containsProperty("isshowzero")) {
				isShowZeroStr = parameter.getString("isshowzero");
			}
		}
		if (StringUtils.isNotEmpty(isShowZeroStr) && !Boolean.parseBoolean(isShowZeroStr)) {
			isShowZero = false;
		}

		// Body rows are written on every page; widths, header merges and renaming then run only on
		// page 0, and renaming must come after merging because merging compares the field keys
		// still held in the header cells.
		createBodyColumn(wb, sheet, cols, data, numberFormatProvider);
		if (getLoopTimes() == 0) {
			adjustColumnWidth(sheet, cols);
			mergeTableHead(sheet);
			renameTableHeadCells(sheet);
		}
		// The output lives in the workbook; the return value carries nothing.
		return null;
	}

	/**
	 * 处理导出结束操作
	 *
	 */
	public void endExport() {
		// Hands each rule the row after the last body row and the sheet so it can finish its
		// merging; call once after the last page.
		if (!CollectionUtils.isEmpty(mergeColumnRules)) {
			for(MergeColumnRule rule : mergeColumnRules){
				rule.end(rowIndex, sheet);
			}
		}
	}

	/**
	 * 子类可以覆盖此方法，以创建报表头
	 *
	 * @param wb
	 * @param sheet
	 * @return
	 */
	protected int createRptHead(XSSFWorkbook wb, XSSFSheet sheet) {
		// The default adds no report-head rows and returns zero.
		return 0;
	}

	/**
	 * Split flex values of the current row, keyed by field key; reset per row so that the row's
	 * first split column loads them and later split columns reuse them.
	 */
	Map<String, Object> flexValues = new HashMap<String, Object>();

	protected int createBodyColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<IColumn> cols, DynamicObjectCollection data,
			NumberFormatProvider numberFormatProvider) {
		SXSSFRow row = null;
		// Example: 3 header rows, filterRows 2, page size 500 and loopTimes 2 give a first row of
		// 3 + 1000 + 2 = 1005.
		int rowIndex = headRows.size() + getLoopTimes() * getSize() + filterRows;
		createColExcelExporters(cols);
		for (DynamicObject rowData : data) {
			row = sheet.createRow(rowIndex++);
			flexValues = new HashMap<String, Object>();
			setRowData(wb, row, rowData, cols, numberFormatProvider);
		}
		// Stored so endExport can pass the end of the body to the merge rules.
		this.rowIndex = rowIndex;
		return rowIndex;
	}

	/**
	 * Builds one exporter per flattened column and fills columns alongside it, so both lists share
	 * indexes.
	 */
	private void createColExcelExporters(List<IColumn> cols) {
		colExporters = new ArrayList<>(cols.size());
		columns = new ArrayList<>(cols.size());
		for (IColumn col : cols) {
			ColExcelExporter colExporter = ColExcelExporter.create(col, this);
			colExporters.add(colExporter);
			columns.add(col);
		}
	}

	/**
	 * Depth-first flattening: an invalid column or group is dropped together with all its
	 * children, a group contributes its valid leaves, and items that are neither IColumn nor
	 * IColumnGroup are ignored.
	 */
	private void toReportColumns(List<T> acols, List<IColumn> cols) {
		for (T acol : acols) {
			if (!isValidColumn(acol)) {
				continue;
			}
			if (acol instanceof IColumn) {
				cols.add((IColumn) acol);
			} else if (acol instanceof IColumnGroup) {
				List<T> children = ((IColumnGroup) acol).getChildren();
				toReportColumns(children, cols);
			}
		}
	}

	Map<String, CellStyle> mapCellStyle = new HashMap<String, CellStyle>();

	/**
	 * 创建行数据
	 *
	 */
	protected void setRowData(SXSSFWorkbook wb, SXSSFRow row, DynamicObject rowData, List<IColumn> columns,
			NumberFormatProvider numberFormatProvider) {
		SXSSFCell cell = null;
		SXSSFCell cell1 = null;
		// Advances only when a cell is written, so skipped columns leave no gap; the same hide,
		// picture, user-hidden and sequence checks drop those columns from the header, keeping
		// body cells under their headers.
		int cellIndex = 0;
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			IColumn col = columns.get(i);
			if (col.isHide() || col.isPicture()) {
				continue;
			}
			String fieldKey = col.getFieldKey();
			Boolean customHidden = map.get(fieldKey);
			if (customHidden != null && customHidden) {
				continue;
			}
			// A true result marks the fseq column that is not to be shown, so it gets no cell.
			if (!isExportSeqColumn(fieldKey)) {
				cell = row.createCell(cellIndex);
				setCellValueAndStyle(wb, col, cell, rowData, numberFormatProvider);
				cellIndex++;
			}
		}

		// Each merge rule rewrites its own merge columns in this row and then decides through
		// setBlank what the cell shows; cellIndex1 advances for every column in the list, written
		// or not.
		if (!CollectionUtils.isEmpty(mergeColumnRules)) {
			for (int j = 0; j < mergeColumnRules.size(); j++) {
				MergeColumnRule mergeColumnRule = mergeColumnRules.get(j);
				List<String> mergeColumns = mergeColumnRule.getMergeColumns();
				int cellIndex1 = 0;
				int size1 = columns.size();
				for (int i = 0; i < size1; i++) {
					String fieldKey = columns.get(i).getFieldKey();
					if (mergeColumns.contains(fieldKey)) {
						cell1 = row.createCell(cellIndex1);
						setCellValueAndStyle(wb, columns.get(i), cell1, rowData, numberFormatProvider);
						// 控制空白的单元格的内容
						mergeColumnRule.setBlank(sheet, cell1.getRowIndex(), cell1.getColumnIndex());
					}
					cellIndex1++;
				}
			}
		}
	}

	/**
	 * 是否为不导出的序号列
	 * @param key
	 * @return
	 */
	private boolean isExportSeqColumn(String key) {
		// Returns true only for key fseq when the report list does not show sequence numbers;
		// without a report list or with an empty key nothing is dropped.
		if (reportList == null || StringUtils.isEmpty(key)) {
			return false;
		}
		if (!reportList.isShowSeq() && "fseq".equals(key)) {
			return true;
		}
		return false;
	}
	/**
	 * Same check as the key version, taking the key from the column.
	 */
	private boolean isExportSeqColumn(IColumn col) {
		if (reportList == null || col == null) {
			return false;
		}
		if (!reportList.isShowSeq() && "fseq".equals(col.getFieldKey())) {
			return true;
		}
		return false;
	}

	/**
	 * One flex formatter per split column field key, created on first use and kept across pages.
	 */
	Map<String, FlexValueFormatter> flexFormaterMap = new HashMap<String, FlexValueFormatter>();

	/**
	 * 设置单元格的内容和样式
	 */
	protected void setCellValueAndStyle(SXSSFWorkbook wb, IColumn col, SXSSFCell cell, DynamicObject rowData,
			NumberFormatProvider numberFormatProvider) {
		Object value;
		XSSFCellStyle cellStyle = null;
		Map<String, Integer> indexOldStyleMap = new HashMap<>();
		// Columns split out of a flex field get their value from the split service with no style;
		// every other column goes through its exporter, which also gives a style and an old/new
		// style flag.
		if (this.flexColumnSplitService != null && this.flexColumnSplitService.getFlexBaseFieldKeyMap().containsKey(col.getFieldKey())) {
			value = getSplitColumnValue(col, rowData);
		} else {
			Tuple<Object, CellStyle> tuple = getCommonReportColumnValue(col, rowData, numberFormatProvider,
					indexOldStyleMap);
			value = tuple.item1;
			cellStyle = (XSSFCellStyle) tuple.item2;
		}
		// 新旧样式的标识
		int indexOldStyle = indexOldStyleMap.get("indexOldStyle") == null ? 0 : indexOldStyleMap.get("indexOldStyle");
		// White by default; getTextStyle and the back-colour step below overwrite it in place when
		// the column has a valid hex back colour.
		byte colorRgb[] = new byte[] { (byte) 255, (byte) 255, (byte) 255 };
		// When no style came back, a cached text style keyed by alignment and back colour is used,
		// and the style flag becomes 4, which feeds the row-style key further down.
		if (cellStyle == null && col instanceof ReportColumn) {
			ReportColumn reportColumn = (ReportColumn) col;
			String color = "";
			//从 reportColumn -> style 中获取 backColor 的值
			if (reportColumn.getStyle() != null && StringUtils.isNotEmpty(reportColumn.getStyle().getBackColor())) {
				color = reportColumn.getStyle().getBackColor();
			}
			cellStyle = (XSSFCellStyle) getTextStyle(wb, CELLSTYLE_ALIGN_DEFAULT, color, colorRgb);
			indexOldStyle = 4;
		}

		// A valid back colour such as "#FFCC00" parses to bytes [00, FF, CC, 00], and bytes 1 to 3
		// become the fill. The style is changed in place, so every cell sharing that cached style
		// gets the same fill and centring.
		if (col instanceof ReportColumn) {
			ReportColumn reportColumn = (ReportColumn) col;
			if (reportColumn.getStyle() != null && StringUtils.isNotEmpty(reportColumn.getStyle().getBackColor())) {
				byte[] bytes = hexToByteArray(reportColumn.getStyle().getBackColor());
				if (bytes.length == 4) {
					colorRgb[0] = bytes[1];
					colorRgb[1] = bytes[2];
					colorRgb[2] = bytes[3];
					cellStyle.setFillForegroundColor(new XSSFColor(colorRgb));
					cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
					cellStyle.setAlignment(HorizontalAlignment.CENTER);
					cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
					// 设置是否隐藏列
					cellStyle.setHidden(false);
				}
			}
		}

		// With zero display off, a numeric value is replaced by the column's own getValue result.
		if (value != null && !isShowZero && value instanceof Number) {
			value = col.getValue(rowData, numberFormatProvider);
		}

		// Only Double values are written as numbers; every other non-null value, other Number
		// types included, is written as its text.
		if (value instanceof Double) {
			cell.setCellValue(((Double) value).doubleValue());
		} else if (value == null) {
			cell.setCellValue((String) null);
		} else {
			// Sets a page-cache flag the view can read, then aborts the whole export.
			if ((value.toString().length() > 32767)) {
				// 超出excel单元格文本长度上限
				this.reportList.getView().getPageCache().put("cellDataSizeIsOver", "true");
				throw new KDException(BosErrorCode.paramError, new Object[0]);
			}
			cell.setCellValue(value.toString());
		}
		// 等上面的设置好了之后再设置统一的样式
		cell.setCellStyle(cellStyle);
		// rowStylesEnabled goes false once more than 3900 row styles exist, and from then on row
		// colouring stops. This keeps the workbook below the xlsx cell-style limit.
		if (rowStylesEnabled && !rowStyleMap.isEmpty()) {
			// Row styles are matched by the row's fseq value, not by its sheet position, so data
			// rows need an fseq property. The key joins background colour, font colour and style
			// flag; for example 10, 12 and 4 give "10124".
			int seq = rowData.getInt("fseq");
			Integer listIndex = rowStyleMap.get(seq);
			if (listIndex != null) {
				String style = new StringBuffer().append(rowCellStyles.get(listIndex).getForeGroundColor())
						.append(rowCellStyles.get(listIndex).getFondColor()).append(indexOldStyle).toString();
				setCellStyle(wb, style, seq, cellStyle, cell);
			}
		}

		// Every merge rule is told this cell's field key, value and position.
		addMergedRegion(col, value, cell);
	}

	/**
	 * The first split column of a row finds flexValues empty, asks the split service once and
	 * keeps the returned map; later split columns of the same row read from it.
	 */
	private Object getSplitColumnValue(IColumn col, DynamicObject rowData) {
		Object value;
		if (flexValues.size() > 0) {
			value = flexValues.get(col.getFieldKey());
		} else {
			String flexFieldKey = this.flexColumnSplitService.getFlexFieldKey(col.getFieldKey());
			FlexProp flexProp = (FlexProp) this.flexColumnSplitService.getEntityType().getProperty(flexFieldKey);
			FlexValueFormatter flexFormatter = flexFormaterMap.get(col.getFieldKey());
			if (flexFormatter == null) {
				flexFormatter = new FlexValueFormatter(formatContext, col.getFieldKey());
				flexFormaterMap.put(col.getFieldKey(), flexFormatter);
			}
			//获取基础资料的具体信息
			if (flexValues.size() == 0) {
				flexValues.put("hasLoadFlexValue", true);
			}
			flexValues = this.flexColumnSplitService.getSplitFlexFieldValue(flexProp, flexFormatter, rowData);
			value = flexValues.get(col.getFieldKey());
		}
		return value;
	}

	/**
	 * Looks up the exporter at the column's position in columns; a column not found there, or with
	 * no exporter at that index, gets a new one built on the spot. The exporter's style flag goes
	 * back to the caller through indexOldStyleMap.
	 */
	private Tuple<Object, CellStyle> getCommonReportColumnValue(IColumn col, DynamicObject rowData,
			NumberFormatProvider numberFormatProvider, Map<String, Integer> indexOldStyleMap) {
		ColExcelExporter colExporter = null;
		if (columns != null) {
			int index = columns.indexOf(col);
			if (index >= 0 && colExporters.size() > index) {
				colExporter = colExporters.get(index);
			}
		}
		if (colExporter == null) {
			colExporter = ColExcelExporter.create(col, this);
		}
		Object value = colExporter.getValue(rowData, numberFormatProvider);
		CellStyle cellStyle = colExporter.getCellStyle();

		indexOldStyleMap.put("indexOldStyle", colExporter.getIndexOldStyle());
		return new Tuple<Object, CellStyle>(value, cellStyle);
	}
	/**
	 * Last row style applied; a field because setCellStyle fills it from the cache or builds it.
	 */
	private CellStyle newCellStyle = null;
	/**
	 * 已创建的行样式
	 */
	private Map<String,CellStyle> styleMap = new HashMap<>();
	/**
	 * 控制行样式的总数
	 */
	private boolean rowStylesEnabled = true;
	/**
	 * 设置行样式
	 */
	private void setCellStyle(SXSSFWorkbook wb, String style, int seq, CellStyle cellStyle, SXSSFCell cell) {

		// Reuses a style already built for the same key; otherwise clones the cell's current style
		// and adds the row's font colour and solid background where they are set, then caches it.
		newCellStyle = styleMap.get(style);
		if (StringUtils.isBlank(newCellStyle)) {
			newCellStyle = wb.createCellStyle();
			newCellStyle.cloneStyleFrom(cellStyle);
			int listIndex = rowStyleMap.get(seq);
			// 设置字体颜色
			Short fondColor = rowCellStyles.get(listIndex).getFondColor();
			if (StringUtils.isNotBlank(fondColor)) {
				Font font = wb.createFont();
				font.setColor(fondColor);
				newCellStyle.setFont(font);
			}
			// 设置背景色
			Short fillForegroundColor = rowCellStyles.get(listIndex).getForeGroundColor();
			if (StringUtils.isNotBlank(fillForegroundColor)) {
				newCellStyle.setFillForegroundColor(fillForegroundColor);
				newCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			}
			styleMap.put(style, newCellStyle);
			if (styleMap.size() > 3900) {
				rowStylesEnabled = false;
			}
		}
		cell.setCellStyle(newCellStyle);
	}

	/**
	 * Drops trailing zeros after the last point and a leading minus from the index count, then
	 * returns true when the last significant index is above 15. Example: "-1234567890.12300" trims
	 * to index 14, the minus takes it to 13, so false.
	 */
	private boolean isDecimalTooBig(String decimalStr) {
		int i = decimalStr.lastIndexOf('.');
		int j = decimalStr.length() - 1;
		if (i >= 0) {
			while (j > i && decimalStr.charAt(j) == '0') {
				j--;
			}
		}
		if (decimalStr.startsWith("-"))
			j--;
		return (j > 15);
	}

	/**
	 * Starts from the property's scale; a quantity property with a unit field takes the unit's
	 * precision instead. The unit is read by a path through parent entity and entry, falling back
	 * to shorter paths when the ORM rejects the longer one.
	 */
	private int getDecimalPrecision(DynamicObject dr, DecimalProp prop) {
		int minimumFractionDigits = prop.getScale();
		if (prop.getControlPropName() != null && prop instanceof QtyProp) {
			IDataEntityType dt = prop.getParent();
			DynamicObject unit = null;
			if (dt instanceof SubEntryType) {
				try {
					unit = (DynamicObject) dr
							.get(dt.getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					try {
						unit = (DynamicObject) dr.get(dt.getParent().getName() + "." + prop.getControlPropName());
					} catch (OrmException e2) {
						unit = (DynamicObject) dr.get(prop.getControlPropName());
					}
				}
			} else if (dt instanceof EntryType) {
				try {
					unit = (DynamicObject) dr.get(dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					unit = (DynamicObject) dr.get(prop.getControlPropName());
				}
			} else {
				try {
					unit = (DynamicObject) dr.get(prop.getControlPropName());
				} catch (OrmException e) {
					unit = null;
				}
			}
			// If the precision can't be read, the error is logged and the earlier value is kept.
			if (unit != null) {
				try {
					minimumFractionDigits = unit.getInt("precision");
				} catch (KDException e) {
					log.error(e);
				}
			}
		}
		return minimumFractionDigits;
	}

	/**
	 * Uses the main currency format's price or amount precision by default, then the linked
	 * currency's priceprecision or amtprecision field when the property names a control field and
	 * the currency resolves.
	 */
	private int getAmountPrecision(DynamicObject dr, AmountProp prop) {
		String precisionField = "amtprecision";
		if (prop instanceof PriceProp) {
			precisionField = "priceprecision";
		}
		int minimumFractionDigits = prop.getScale();
		if(prop instanceof PriceProp){
			minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("pp")));
		}else{
			minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("ap")));
		}

		if (prop.getControlPropName() != null) {
			IDataEntityType dt = prop.getParent();
			DynamicObject currency = null;
			if (dt instanceof SubEntryType) {
				try {
					currency = (DynamicObject) dr
							.get(dt.getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					try {
						currency = (DynamicObject) dr.get(dt.getParent().getName() + "." + prop.getControlPropName());
					} catch (OrmException e2) {
						currency = (DynamicObject) dr.get(prop.getControlPropName());
					}
				}
			} else if (dt instanceof EntryType) {
				try {
					currency = (DynamicObject) dr.get(dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					currency = (DynamicObject) dr.get(prop.getControlPropName());
				}
			} else {
				try {
					currency = (DynamicObject) dr.get(prop.getControlPropName());
				} catch (KDException e) {
					currency = null;
				}
			}
			if (currency != null) {
				try {
					minimumFractionDigits = currency.getInt(precisionField);
				} catch (KDException e) {
					log.error(e);
				}
			}
		}
		return minimumFractionDigits;
	}

	/**
	 * 验证是否是数字
	 *
	 * @param str
	 * @return
	 */
	private boolean isNumeric(String str) {
		return str.matches("-?[0-9]+.?[0-9]*");
	}

	/**
	 * Thin border on all four sides; the title, condition, header, text, decimal, formula and
	 * common styles all start from it.
	 */
	private static void setCommonStyle(CellStyle cellStyle) {
		cellStyle.setBorderBottom(BorderStyle.THIN);
		cellStyle.setBorderTop(BorderStyle.THIN);
		cellStyle.setBorderLeft(BorderStyle.THIN);
		cellStyle.setBorderRight(BorderStyle.THIN);
	}

	/**
	 * Created on first use and then shared by every caller.
	 */
	private CellStyle getCommonStyle(SXSSFWorkbook wb) {
		if (commonStyle == null) {
			commonStyle = wb.createCellStyle();
			setCommonStyle(commonStyle);
		}
		return commonStyle;
	}

	/**
	 * Cached per alignment and colour string, e.g. key "TEXT_default#FFF". colorRgb is filled from
	 * a valid colour even on a cache hit, because the caller reuses that array. New styles get
	 * text format "@" and a solid fill from colorRgb, white when the colour is empty or invalid.
	 */
	private CellStyle getTextStyle(SXSSFWorkbook wb, String align, String color, byte[] colorRgb) {
		String style = "TEXT_" + align + color;
		XSSFCellStyle cs = (XSSFCellStyle) textStyles.get(style);
		if (StringUtils.isNotEmpty(color)) {
			byte[] bytes = hexToByteArray(color);
			if (bytes.length == 4) {
				colorRgb[0] = bytes[1];
				colorRgb[1] = bytes[2];
				colorRgb[2] = bytes[3];
			}
		}

		if (cs == null) {
			cs = wb.getXSSFWorkbook().createCellStyle();
			setCommonStyle(cs);
			cs.setDataFormat(wb.createDataFormat().getFormat("@"));
			cs.setAlignment(getAlignment(align));
			cs.setFillForegroundColor(new XSSFColor(colorRgb));
			cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			textStyles.put(style, cs);
		}
		return cs;
	}

	/**
	 * Caches for getDecimalStyle, keyed "precision align", for getTextStyle and for
	 * getFormulaStyle.
	 */
	private Map<String, CellStyle> decimalStyles = new HashMap<String, CellStyle>();
	private Map<String, CellStyle> textStyles = new HashMap<String, CellStyle>();
	private Map<String, CellStyle> formulaStyles = new HashMap<String, CellStyle>();

	/**
	 * Example: precision 3 turns "_(#,##0.00_);_(-#,##0.00_)" into "_(#,##0.000_);_(-#,##0.000_)",
	 * and precision 0 removes the fraction part; one style is cached per precision and alignment.
	 */
	private CellStyle getDecimalStyle(SXSSFWorkbook wb, int precision, String align) {
		CellStyle style = null;
		style = decimalStyles.get(precision + " " + align);
		if (style == null) {
			String format = "_(#,##0.00_);_(-#,##0.00_)";
			format = format.replaceAll("\\.00",
					precision > 0 ? String.format(".%0" + precision + "d", 0) : "");
			style = wb.createCellStyle();
			setCommonStyle(style);
			style.setDataFormat(wb.createDataFormat().getFormat(format));
			style.setAlignment(getAlignment(align));
			decimalStyles.put(precision + " " + align, style);
		}
		return style;
	}

	/**
	 * Data format 0 is the built-in General format; one style is cached per alignment.
	 */
	private CellStyle getFormulaStyle(SXSSFWorkbook wb, String align) {
		String style = "FORMULA_" + align;
		CellStyle cs = formulaStyles.get(style);
		if (cs == null) {
			cs = wb.createCellStyle();
			setCommonStyle(cs);
			cs.setDataFormat((short) 0);
			cs.setAlignment(getAlignment(align));
			formulaStyles.put(style, cs);
		}
		return cs;
	}

	/**
	 * Upper-cases the name and looks up a HorizontalAlignment constant, so "right" gives RIGHT;
	 * any other name, null included, throws inside and yields GENERAL.
	 */
	private HorizontalAlignment getAlignment(String align) {
		try {
			return HorizontalAlignment.valueOf(align.toUpperCase());
		} catch (Throwable e) {
		}
		return HorizontalAlignment.GENERAL;
	}

	/**
	 * Null or zero becomes an empty rich-text string, so such cells show nothing instead of 0.
	 */
	protected void setCellNumberValue(XSSFCell cell, Number value) {
		if ((value == null) || (value.doubleValue() == 0.0D))
			cell.setCellValue(new XSSFRichTextString(""));
		else
			cell.setCellValue(value.doubleValue());
	}

	/**
	 * Row 0 holds the caption in each cell across the leaf columns, merged when there are two or
	 * more; row 1 does the same for a non-blank search condition. The leaf count uses the same
	 * validity checks as the header, so both rows span the header's width.
	 */
	private void createSearchCondition(SXSSFWorkbook wb, SXSSFSheet sheet, List<T> columns) {
		List<T> cols = new ArrayList<T>();
		addReportColumn(columns, cols);
		SXSSFRow row = sheet.createRow(0);
		// 设置标题的样式
		row.setHeightInPoints(30);
		// 设置标题的值
		for (int i = 0; i < cols.size(); i++) {
			SXSSFCell cell = row.createCell(i);
			cell.setCellValue(getCaption());
			cell.setCellStyle(createTitleCellStyle(wb));
		}
		if (cols.size() > 1)
			sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, cols.size() - 1));
		if (!StringUtils.isBlank(getSearchCondition())) {
			SXSSFRow row1 = sheet.createRow(1);
			for (int i = 0; i < cols.size(); i++) {
				SXSSFCell cell1 = row1.createCell(i);
				cell1.setCellValue(getSearchConditionByLength());
				cell1.setCellStyle(createConditionCellStyle(wb));
			}
			if (cols.size() > 1) {
				sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, cols.size() - 1));
			}
			// Header rows start after these rows, so createHeadColumn depends on this value.
			filterRows = 2;
		} else {
			filterRows = 1;
		}
	}

	/**
	 * Bold, centred, wrapped and white-filled; a new style and font are created on every call,
	 * once per title cell.
	 */
	private static CellStyle createTitleCellStyle(SXSSFWorkbook wb) {
		CellStyle cellStyle = wb.createCellStyle();
		setCommonStyle(cellStyle);
		cellStyle.setAlignment(HorizontalAlignment.CENTER);
		cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		cellStyle.setWrapText(true);

		Font headerFont1 = wb.createFont();
		headerFont1.setBold(true);
		cellStyle.setFont(headerFont1);
		return cellStyle;
	}

	/**
	 * Wrapped, white-filled, with a blue font; a new style and font are created per call.
	 */
	private static CellStyle createConditionCellStyle(SXSSFWorkbook wb) {
		CellStyle cellStyle = wb.createCellStyle();
		setCommonStyle(cellStyle);
		cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		cellStyle.setWrapText(true);

		Font headerFont1 = wb.createFont();
		headerFont1.setColor(IndexedColors.BLUE.index);
		cellStyle.setFont(headerFont1);
		return cellStyle;
	}

	/**
	 * Same flattening as toReportColumns, but anything that is not a group is kept as a leaf.
	 */
	private void addReportColumn(List<T> columns, List<T> cols) {
		for (T col : columns) {
			if (!isValidColumn(col)) {
				continue;
			}
			if (!isColumnGroup(col)) {
				cols.add(col);
			} else {
				List<T> children = ((IColumnGroup) col).getChildren();
				addReportColumn(children, cols);
			}
		}
	}

	/**
	 * A report column is invalid when hidden, a picture, marked hidden in map, or the fseq column
	 * that is not to be shown; a group only when marked hidden in map. Other types always count as
	 * valid.
	 */
	private boolean isValidColumn(T col) {
		boolean validColumn = true;
		if (col instanceof ReportColumn) {
			ReportColumn rc = (ReportColumn) col;
			if (rc.isHide() || rc.isPicture()
					|| (map.containsKey(rc.getFieldKey()) && map.get(rc.getFieldKey()))
					|| isExportSeqColumn((IColumn) col)) {
				validColumn = false;
			}
		} else if (col instanceof ReportColumnGroup) {
			ReportColumnGroup rc = (ReportColumnGroup) col;
			if ((map.containsKey(rc.getFieldKey())) && (map.get(rc.getFieldKey()))) {
				validColumn = false;
			}
		}
		return validColumn;
	}

	/**
	 * Field key to caption text for header cells, filled while the header is built and read by
	 * renameTableHeadCells; a null caption maps to an empty string.
	 */
	private Map<String, String> keyCaptionMap = new HashMap<String, String>();

	/**
	 * Lays out the column tree recursively, writing each node's field key at depth rowIndex and
	 * column colIndex. Example: group G with leaves a and b, followed by leaf c, gives row 0 [G,
	 * G, c] and row 1 [a, b, c].
	 */
	private void createHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<T> columns, int rowIndex) {
		for (T col : columns) {
			if (!isValidColumn(col)) {
				continue;
			}
			SXSSFRow row;
			// A header row is created the first time a depth is reached, at sheet row depth +
			// filterRows.
			if (rowIndex >= headRows.size()) {
				row = sheet.createRow(rowIndex + filterRows);
				headRows.add(row);
			} else {
				row = headRows.get(rowIndex);
			}
			// Fills gaps before writing, so the header stays rectangular and a group's key spreads
			// over each of its children.
			setTempCell(sheet, rowIndex);
			SXSSFCell cell = row.createCell(colIndex);
			LocaleString caption = col.getCaption();
			String fieldKey = "";
			String color = "";
			if (col instanceof ReportColumnGroup) {
				fieldKey = ((ReportColumnGroup) col).getFieldKey();
				color = ((ReportColumnGroup) col).getTableHeaderCellBackColor();
			} else if (col instanceof ReportColumn) {
				fieldKey = ((ReportColumn) col).getFieldKey();
				color = ((ReportColumn) col).getTableHeaderCellBackColor();
			}
			keyCaptionMap.put(fieldKey, caption == null ? "" : caption.toString());
			// The cell holds the field key, not the caption, so that mergeTableHead compares keys;
			// renameTableHeadCells swaps in captions afterwards.
			cell.setCellValue(new XSSFRichTextString(fieldKey));
			cell.setCellType(CellType.STRING);

			cell.setCellStyle(getHeadColumnStyle(wb, color));
			// A non-merging group puts its children one row lower; a merging group puts them on
			// its own row, where the first child overwrites the group's cell.
			if (isColumnGroup(col) && !((ReportColumnGroup) col).isMerge()) {
				List<T> children = ((IColumnGroup) col).getChildren();
				createHeadColumn(wb, sheet, children, rowIndex + 1);
			} else if (isColumnGroup(col) && ((ReportColumnGroup) col).isMerge()) {
				List<T> children = ((IColumnGroup) col).getChildren();
				createHeadColumn(wb, sheet, children, rowIndex);
			} else {
				// A leaf copies its key down to every lower header row that exists so far, then
				// moves colIndex on.
				for (int r = rowIndex; r < headRows.size() - 1;) {
					row = headRows.get(++r);
					copyCell(sheet.getRow(r - 1 + filterRows).getCell(colIndex),
							row.createCell(colIndex));
				}
				colIndex++;
			}
		}
	}

	/**
	 * Cells left of colIndex in this row that are missing copy from the row above, and missing
	 * cells at colIndex in the rows above copy from their left neighbour.
	 */
	private void setTempCell(SXSSFSheet sheet, int rowIndex) {
		SXSSFRow row = sheet.getRow(rowIndex + filterRows);
		setTempCell(sheet, row, rowIndex, colIndex - 1);
		for (int i = 0; i < rowIndex; i++) {
			SXSSFRow r = headRows.get(i);
			SXSSFCell cell = r.getCell(colIndex);
			if (cell == null) {
				copyCell(r.getCell(colIndex - 1), r.createCell(colIndex));
			}
		}
	}

	/**
	 * Walks left from colIndex copying the cell above into each missing cell, stopping at depth 0,
	 * before column 0 or at the first cell that already exists.
	 */
	private void setTempCell(SXSSFSheet sheet, SXSSFRow row, int rowIndex, int colIndex) {
		if ((rowIndex == 0) || (colIndex < 0))
			return;
		SXSSFCell cell = row.getCell(colIndex);
		if ((cell == null) && (colIndex >= 0)) {
			copyCell(sheet.getRow(this.filterRows + rowIndex - 1).getCell(colIndex),
					row.createCell(colIndex));
			if (colIndex > 0)
				setTempCell(sheet, row, rowIndex, colIndex - 1);
		}
	}

	private boolean isColumnGroup(T col) {
		return col instanceof IColumnGroup;
	}

	/**
	 * Copies the string value, cell type and style; the source must hold a string.
	 */
	private void copyCell(SXSSFCell cell, SXSSFCell newCell) {
		newCell.setCellValue(cell.getStringCellValue());
		newCell.setCellType(cell.getCellType());
		newCell.setCellStyle(cell.getCellStyle());
	}

	/**
	 * Builds a new style for every header cell, filled with a valid hex colour when one is given
	 * and otherwise with the fixed default bytes.
	 */
	private CellStyle getHeadColumnStyle(SXSSFWorkbook wb, String color) {
		headColumnStyle = wb.getXSSFWorkbook().createCellStyle();
		setCommonStyle(headColumnStyle);

		byte[] colorRgb = new byte[]{(byte) 0xd0, (byte) 0xd0, (byte) 0xd0};
		if (StringUtils.isNotEmpty(color)) {
			byte[] bytes = hexToByteArray(color);
			if (bytes.length == 4) {
				colorRgb[0] = bytes[1];
				colorRgb[1] = bytes[2];
				colorRgb[2] = bytes[3];
			}
			headColumnStyle.setFillForegroundColor(new XSSFColor(colorRgb));
		} else {
			headColumnStyle.setFillForegroundColor(new XSSFColor(colorRgb));
		}

		// 指定填充类型为前景色填充
		headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		headColumnStyle.setAlignment(HorizontalAlignment.CENTER);
		headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		// 设置是否隐藏列
		headColumnStyle.setHidden(false);
		return headColumnStyle;
	}

	/**
	 * Accepts only "#" followed by 3 or 6 hex digits and returns an empty array otherwise, which
	 * callers treat as no colour. Three digits are doubled, e.g. "#1aF" becomes "#11aaFF", parsed
	 * as 0x11AAFF into bytes [00, 11, AA, FF]; callers use bytes 1 to 3 as red, green and blue.
	 */
	private byte[] hexToByteArray(String hex) {
		if (!hex.startsWith("#") || (hex.length() != 7 && hex.length() != 4)) {
			return new byte[0];
		}
		char[] charArr = hex.toCharArray();
		for (int i = 1; i < charArr.length; i++) {
			if ((charArr[i] < '0' || charArr[i] > '9') && (charArr[i] < 'a' || charArr[i] > 'f')
					&& (charArr[i] < 'A' || charArr[i] > 'F')) {
				return new byte[0];
			}
		}

		if (hex.length() == 4) {
			char [] chars = hex.toCharArray();
			StringBuilder sb = new StringBuilder();
			sb.append("#");
			for (int i = 1; i < chars.length; i++) {
				sb.append(chars[i]).append(chars[i]);
			}
			hex = sb.toString();
		}

		hex = hex.toUpperCase().replace("#", "");
		int color = Integer.parseInt(hex, 16);
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (color >> 24);
		bytes[1] = (byte) (color >> 16);
		bytes[2] = (byte) (color >> 8);
		bytes[3] = (byte) color;
		return bytes;
	}

	/**
	 * Sets widths in export order, skipping hidden, picture and hidden-fseq columns so that index
	 * matches body cell positions. "120px" or "120" gives 120 * 40 = 4800; results over 65280
	 * become 6000. Without a width, the caption's default-charset byte length times 320 is used,
	 * e.g. "Amount" gives 1920; with no caption, 1600.
	 */
	private void adjustColumnWidth(SXSSFSheet sheet, List<IColumn> cols) {
		// 记录是第几个需要导出的列
		int index = 0;
		for (IColumn col : cols) {
			if (col.isHide() || col.isPicture() || isExportSeqColumn(col)) {
				continue;
			}
			if (col.getWidth() != null) {
				String width = col.getWidth().getDefaultItem();
				if (!StringUtils.isEmpty(width)) {
					if (width.endsWith("px")) {
						width = width.substring(0, width
								.length() - 2);
						if (!StringUtils.isEmpty(width))
						{
							int w = Integer.parseInt(width.trim());

							if (w * 40 > 65280)
								sheet.setColumnWidth(index, 6000);
							else
								sheet.setColumnWidth(index, w * 40);
						}
					}else if (isIntNumber(width)){
						int w = Integer.parseInt(width.trim());
						if (w * 40 > 65280)
							sheet.setColumnWidth(index, 6000);
						else
							sheet.setColumnWidth(index, w * 40);
					}
				}
			} else if ((col.getCaption() != null)
					&& (col.getCaption().getLocaleValue() != null)) {
				int w = col.getCaption().getLocaleValue().getBytes().length;
				if (w * 2 * 160 > 65280)
					sheet.setColumnWidth(index, 6000);
				else
					sheet.setColumnWidth(index, w * 2 * 160);
			} else {
				sheet.setColumnWidth(index, 1600);
			}
			index++;
		}
	}

	/**
	 * Compiles the pattern on every call and requires the whole string to match.
	 */
	private boolean match(String regex, String str) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * Positive integer with an optional plus sign and no leading zero: "120" matches, "0" and
	 * "12.5" do not.
	 */
	private boolean isIntNumber(String str) {
		String regex = "^\\+?[1-9][0-9]*$";

		return match(regex, str);
	}

	/**
	 * From each cell it extends right over equal, unmerged keys, on lower rows only where the row
	 * above is merged across the same pair, then extends down over equal, unmerged keys. Example:
	 * rows [G, G, c] and [a, b, c] give regions G over columns 0 to 1 and c over rows 0 to 1.
	 */
	private void mergeTableHead(SXSSFSheet sheet) {
		MergeExcelCell[][] cells = getTableHeadCells(sheet);
		int rowCount = cells.length;
		// A header without rows is reported as an empty report head.
		if (rowCount == 0) {
			throw new KDException(BosErrorCode.reportHeadEmpty, new Object[0]);
		}
		int colCount = cells[0].length;

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				// col and row end one past the merged span, hence the minus one in the region
				// below.
				int col = j + 1;
				int row = i + 1;
				MergeExcelCell firstCell = cells[i][j];
				firstCell.setMerged(true);

				boolean colMerge = false;
				for (; col < colCount; col++) {
					MergeExcelCell colCell = cells[i][col];
					if ((!colCell.isMerged()) && (firstCell.getValue().equals(colCell.getValue()))) {
						if (i == 0) {
							colCell.setMerged(true);
							colMerge = true;
						} else if ((i > 0)
								&& (cells[(i - 1)][j].getValue().equals(cells[(i - 1)][col].getValue()))
								&& (cells[(i - 1)][j].isMerged()) && (cells[(i - 1)][col].isMerged())) {
							colCell.setMerged(true);
							colMerge = true;
						}
					} else {
						break;
					}
				}
				boolean rowMerge = false;
				for (; row < rowCount; row++) {
					MergeExcelCell rowCell = cells[row][j];
					if ((!rowCell.isMerged()) && (firstCell.getValue().equals(rowCell.getValue()))) {
						rowCell.setMerged(true);
						rowMerge = true;
					} else {
						break;
					}
				}
				if ((colMerge) || (rowMerge)) {
					CellRangeAddress rang = new CellRangeAddress(
							i + filterRows, row + filterRows - 1, j, col - 1);
					sheet.addMergedRegion(rang);
				}
			}
		}
	}

	/**
	 * Reads a matrix of header rows by colIndex string cells, relying on createHeadColumn and
	 * setTempCell having filled every cell up to colIndex.
	 */
	private MergeExcelCell[][] getTableHeadCells(SXSSFSheet sheet) {
		int headRowSize = headRows.size();
		MergeExcelCell[][] cells = new MergeExcelCell[headRowSize][colIndex];
		for (int i = 0; i < headRowSize; i++) {
			SXSSFRow row = sheet.getRow(i + filterRows);
			for (int j = 0; j < colIndex; j++) {
				cells[i][j] = new MergeExcelCell(row.getCell(j).getStringCellValue());
			}
		}
		return cells;
	}

	/**
	 * Runs after merging and replaces each header key with its caption from keyCaptionMap.
	 */
	private void renameTableHeadCells(SXSSFSheet sheet) {
		int headRowSize = headRows.size();
		for (int i = 0; i < headRowSize; i++) {
			SXSSFRow row = sheet.getRow(i + filterRows);
			for (int j = 0; j < colIndex; j++) {
				row.getCell(j).setCellValue(this.keyCaptionMap.get(row.getCell(j).getStringCellValue()));
			}
		}
	}

	/**
	 * For form "rpt" this gives "rpt-", a millisecond timestamp, "-", the current user name and
	 * ".xlsx".
	 */
	protected String getTempFilename(String formName) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String currDateTime = dateFormat.format(new Date());
		String userName = RequestContext.get().getUserName();
		return formName + "-" + currDateTime + "-" + userName + ".xlsx";
	}

	public SXSSFWorkbook getWb() {
		return wb;
	}

	public void setWb(SXSSFWorkbook wb) {
		this.wb = wb;
	}

	public int getLoopTimes() {
		return loopTimes;
	}

	public void setLoopTimes(int loopTimes) {
		this.loopTimes = loopTimes;
	}

	public int getSize() {
		return size;
	}

	public FieldFormatContext getFormatContext() {
		return this.formatContext;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Keeps only digits and dots, so "-1,234.5" becomes "1234.5".
	 */
	private String getNumber(String str) {
		return str.replaceAll("[^0-9\\.]", "");
	}

	/**
	 * 复选框类型按展示形式转换显示值：0展示对号，1展示是和否
	 * 
	 * @param reportColumn
	 * @return
	 */
	private String getDisplayValue(ReportColumn reportColumn, Object value) {
		// Style 0 gives null for false; style 1 uses the column's own true and false titles,
		// falling back to localized defaults. Other styles and non-checkbox values fall through:
		// blank gives null, anything else its text.
		if ("checkbox".equals(reportColumn.getFieldType()) && value instanceof Boolean) {
			if (reportColumn.getCheckBoxReportShowStyle() == 0) {
				if ((Boolean) value) {
					return "√";
				}
				return null;

			} else if (reportColumn.getCheckBoxReportShowStyle() == 1) {
				if ((Boolean) value) {
					return (null == reportColumn.getOTitleReport()) ? ResManager
							.loadKDString("是", "GridExcelExporter_0",
									"bos-form-mvc", new Object[0])
							: reportColumn.getOTitleReport();
				}
				return (null == reportColumn.getXTitleReport()) ? ResManager
						.loadKDString("否", "GridExcelExporter_1",
								"bos-form-mvc", new Object[0])
						: reportColumn.getXTitleReport();

			} 
		}

		if (StringUtils.isBlank(value))
			return null;
		return value.toString();
	}
	/**
	 * 获取字段的脱敏值
	 * @param reportColumn
	 * @param dr
	 * @param value
	 * @return
	 */
	private Object getDesensitizeValue(ReportColumn reportColumn, DynamicObject dr, Object value) {
		// Masks the value for export only when the privacy centre marks the field, for the current
		// language and this row, as desensitized. Arrays of multi-select values are masked element
		// by element in place; a null column or property returns the value unchanged.
		if (reportColumn != null){
			String operateType = "EXPORT";
			boolean isDesensitizeField = false;
			// 判断字段是脱敏字段
			IDataEntityProperty thisFieldProp = reportColumn.getFieldProperty();
			if (thisFieldProp != null){
				isDesensitizeField =
						PrivacyCenterUtils.isDesensitizeField(
								thisFieldProp, Lang.get().toString(), operateType, dr);
			}

			if (isDesensitizeField == true){
				/**
				 * basedata类型的字段的导出，value为对象
				 * 多选基础资料为Object[]
				 */
				if (value instanceof Object[]){
					Object[] val = (Object[])value;
					for(int i=0;i<val.length;i++) {
						val[i] = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp, Lang.get().toString(), operateType, dr, val[i]);
					}
				}
				else {
					value = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp, Lang.get().toString(), operateType, dr, value);
				}
			}
		}

		return value;
	}
	/**
	 * Keeps only report columns backed by a FlexProp, describing each with its field key and base
	 * property key for the format context.
	 */
	private List<AbstractColumnDesc> getColumnDesc(List<IColumn> cols) {
		List<AbstractColumnDesc> columns = new ArrayList<>(cols.size());
		for (IColumn col : cols) {
			if (!(col instanceof ReportColumn) ||
					!(((ReportColumn) col).getFieldProperty() instanceof FlexProp)) {
				continue;
			}
			ReportColumn reportColumn = (ReportColumn) col;
			DynamicProperty fieldProperty = reportColumn.getFieldProperty();
			if (fieldProperty instanceof FlexProp) {
				columns.add(new FlexColumnDesc(col.getFieldKey(), fieldProperty, fieldProperty, ((FlexProp) fieldProperty).getBasePropertyKey()));
			}
		}
		return columns;
	}

	/**
	 * 添加合并单元格的位置
	 * @param col
	 * @param value
	 * @param cell
	 */
	private void addMergedRegion(IColumn col, Object value, SXSSFCell cell) {
		// Does nothing without rules; otherwise every rule sees every cell written through
		// setCellValueAndStyle.
		if (!CollectionUtils.isEmpty(mergeColumnRules)) {
			int rowIndex = cell.getRowIndex();
			for(MergeColumnRule rule : mergeColumnRules){
				rule.addMergedRegion(col.getFieldKey(), value, rowIndex, cell.getColumnIndex(), sheet);
			}
		}
	}
}
