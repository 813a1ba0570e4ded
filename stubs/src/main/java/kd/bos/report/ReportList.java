// Stand-in for the platform's ReportList: plain; only the members this project calls.
package kd.bos.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportException;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.flex.FlexColumnSplitService;

/**
 * The report grid control. Its metadata (columns, data plugin class, data source, flags) is set by the host;
 * submitTask hands the query to the report service through its model (class named by reportModelClassName)
 * and, for a synchronous query, shows the first page of rows.
 */
public class ReportList extends AbstractGrid {

	public enum LimitType {
		QUERY_LIMIT, EXPORT_LIMIT
	}

	/** The model class the platform uses when the metadata names none. */
	public static final String DEFAULT_MODEL_CLASS = "kd.bos.mvc.report.ReportListModel";

	private static final String EXCEL_EXPORTER_CLASS = "kd.bos.mvc.export.GridExcelExporter";
	private static final int EXPORT_PAGE_SIZE = 1000;
	private static final int TEMP_FILE_SECONDS = 7200;

	private final List<AbstractReportColumn> columns = new ArrayList<>();
	private final List<String> reportQueryPlugins = new ArrayList<>();
	private String pluginClassName;
	private String dataSourceId;
	private String reportModelClassName = DEFAULT_MODEL_CLASS;
	private boolean asynQuery;
	private boolean defaultSelectRow;
	private boolean splitPage;
	private int pageRow;
	private boolean showSeq = true;
	private boolean showCount = true;
	private boolean selectedAll;
	private boolean asyncTotal;
	private String totalType;
	private int batchSize;
	private AbstractReportListModel reportModel;
	private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
	private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

	/** The report's columns (and column groups); the host adds them. */
	public List<AbstractReportColumn> getColumns() {
		return columns;
	}

	/** Sort/filter descriptors of every report column. */
	public List<SortAndFilterEvent> getAllColumns() {
		List<SortAndFilterEvent> all = new ArrayList<>();
		for (ReportColumn column : flatColumns()) {
			all.add(new SortAndFilterEvent(column));
		}
		return all;
	}

	/** Class name of the report's data plugin (an AbstractReportListDataPlugin). */
	public String getPluginClassName() {
		return pluginClassName;
	}

	public void setPluginClassName(String pluginClassName) {
		this.pluginClassName = pluginClassName;
	}

	/** Query plugin class names; the host adds them. */
	public List<String> getReportQueryPlugins() {
		return reportQueryPlugins;
	}

	public boolean existQueryPlugin() {
		return !reportQueryPlugins.isEmpty();
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public boolean isAsynQuery() {
		return asynQuery;
	}

	public void setAsynQuery(boolean asynQuery) {
		this.asynQuery = asynQuery;
	}

	public void setDefaultSelectRow(boolean defaultSelectRow) {
		this.defaultSelectRow = defaultSelectRow;
	}

	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	public boolean isShowSeq() {
		return showSeq;
	}

	public boolean isShowCount() {
		return showCount;
	}

	public boolean isSelectedAll() {
		return selectedAll;
	}

	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}

	public boolean isAsyncTotal() {
		return asyncTotal;
	}

	public String getTotalType() {
		return totalType;
	}

	/** Rows per batch when results load by batches; 0 loads a result at once. */
	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	/** The model (created from reportModelClassName on first use). */
	public AbstractReportListModel getReportModel() {
		if (reportModel == null) {
			try {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				if (loader == null) {
					loader = ReportList.class.getClassLoader();
				}
				reportModel = (AbstractReportListModel) Class.forName(reportModelClassName, true, loader)
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create report model " + reportModelClassName, e);
			}
			reportModel.setReportList(this);
		}
		return reportModel;
	}

	public FlexColumnSplitService getFlexColumnSplitService() {
		return (FlexColumnSplitService) getView().getService(FlexColumnSplitService.class);
	}

	/** The concurrency-limiter scene of this report for the given limit. */
	public String getLimitSceneCode(LimitType limitType, String entityId) {
		return limitType.name() + "_" + entityId;
	}

	public int getTotalRecords() {
		return reportModel == null ? 0 : reportModel.getRowCount();
	}

	public void addRowClickListener(RowClickEventListener listener) {
		rowClickListeners.add(listener);
	}

	/** A row click from the client (row 1-based, -1 for none) reaches the row-click listeners. */
	public void entryRowClick(int row) {
		RowClickEvent evt = new RowClickEvent(this, row);
		for (RowClickEventListener listener : new ArrayList<>(rowClickListeners)) {
			listener.entryRowClick(evt);
		}
	}

	public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
		packageDataListeners.add(listener);
	}

	/**
	 * Submits a query: the task (query, selection, data plugin, columns) goes to the report cache, the model runs
	 * it; a synchronous query then shows its data (or the failure the service recorded).
	 */
	public void submitTask(ReportQueryParam queryParam, Object selectedObj) {
		IReportCache cache = ReportCacheManager.getInstance().getCache();
		String pageId = getView().getPageId();
		ReportTaskParam taskParam = new ReportTaskParam();
		taskParam.setQueryParam(queryParam);
		taskParam.setSelectedObj(selectedObj);
		taskParam.setPluginClassName(pluginClassName);
		taskParam.setQueryDataSource(dataSourceId);
		taskParam.setColumns(new ArrayList<>(columns));
		taskParam.setBatchSize(batchSize);
		cache.setReportTaskParam(pageId, getKey(), taskParam);
		AbstractReportListModel model = getReportModel();
		model.query();
		if (!asynQuery) {
			ReportException exception = cache.getException(pageId);
			if (exception != null && exception.getContent() != null) {
				cache.clearExceptionMsg(pageId);
				getView().showErrorNotification(exception.getContent());
				initEmptyGrid();
			} else {
				initGrid();
			}
		}
	}

	/** Sends the row count and the first page of rows to the client. */
	public void initGrid() {
		AbstractReportListModel model = getReportModel();
		if (model.getReportTaskResult() == null) {
			initEmptyGrid();
			return;
		}
		int total = model.getRowCount();
		int length = splitPage && pageRow > 0 ? Math.min(pageRow, total) : total;
		DynamicObjectCollection rows = model.getRowData(0, length);
		sendData(model.getRowCount(), rows);
	}

	/** Sends an empty grid to the client. */
	public void initEmptyGrid() {
		sendData(0, null);
	}

	/** Drops the model and what the service kept for this control. */
	public void close() {
		IReportCache cache = ReportCacheManager.getInstance().getCache();
		String pageId = getView().getPageId();
		cache.setReportTaskResult(pageId, getKey(), null);
		cache.setReportTaskParam(pageId, getKey(), null);
		reportModel = null;
	}

	/**
	 * Writes the report (all rows) into an xlsx workbook with the project's grid exporter, telling the report view
	 * the progress after each page; returns its download URL.
	 */
	public String exportExcel() {
		AbstractReportListModel model = getReportModel();
		try (SXSSFWorkbook wb = new SXSSFWorkbook()) {
			String sheetName = "sheet1";
			wb.createSheet(sheetName);
			Class<?> exporterClass = Class.forName(EXCEL_EXPORTER_CLASS, true, ReportList.class.getClassLoader());
			Object exporter = exporterClass.getDeclaredConstructor().newInstance();
			call(exporter, "setWb", new Class<?>[] { SXSSFWorkbook.class }, wb);
			call(exporter, "setSheetName", new Class<?>[] { String.class }, sheetName);
			call(exporter, "setCaption", new Class<?>[] { String.class }, caption());
			call(exporter, "setSearchCondition", new Class<?>[] { String.class }, condition());
			call(exporter, "setReportList", new Class<?>[] { ReportList.class }, this);
			call(exporter, "setMap", new Class<?>[] { Map.class }, new HashMap<String, Boolean>());
			call(exporter, "setSize", new Class<?>[] { int.class }, EXPORT_PAGE_SIZE);
			for (int page = 0;; page++) {
				DynamicObjectCollection rows = model.getReportTaskResult() == null ? null
						: model.getRowData(page * EXPORT_PAGE_SIZE, EXPORT_PAGE_SIZE);
				if (rows == null) {
					break;
				}
				call(exporter, "setLoopTimes", new Class<?>[] { int.class }, page);
				call(exporter, "export", new Class<?>[] { List.class, DynamicObjectCollection.class,
						NumberFormatProvider.class }, new ArrayList<>(columns), rows, null);
				if (getView() instanceof IReportView) {
					int done = page * EXPORT_PAGE_SIZE + rows.size();
					((IReportView) getView()).setProgress(Math.min(100, done * 100 / Math.max(1, model.getRowCount())));
				}
				if (rows.size() < EXPORT_PAGE_SIZE) {
					break;
				}
			}
			call(exporter, "endExport", new Class<?>[0]);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			wb.write(out);
			wb.dispose();
			return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(caption() + ".xlsx",
					new ByteArrayInputStream(out.toByteArray()), TEMP_FILE_SECONDS);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Report export failed: " + e.getMessage(), e);
		}
	}

	/** Writes the report (visible columns, all rows) as a PDF table; returns its download URL. */
	public String exportPdf(PaperSetting info, Map<String, Object> columnSetting) {
		AbstractReportListModel model = getReportModel();
		List<ReportColumn> visible = new ArrayList<>();
		for (ReportColumn column : flatColumns()) {
			if (!column.isHide() && !column.isPicture()) {
				visible.add(column);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document(PageSize.A4.rotate());
		try {
			PdfWriter.getInstance(document, out);
			document.open();
			document.add(new Paragraph(caption()));
			if (!visible.isEmpty()) {
				PdfPTable table = new PdfPTable(visible.size());
				for (ReportColumn column : visible) {
					table.addCell(column.getCaption() == null ? column.getFieldKey() : column.getCaption().toString());
				}
				int total = model.getRowCount();
				DynamicObjectCollection rows = model.getReportTaskResult() == null ? null : model.getRowData(0, total);
				if (rows != null) {
					for (DynamicObject row : rows) {
						for (ReportColumn column : visible) {
							Object value = display(column.getValue(row, null));
							table.addCell(value == null ? "" : value.toString());
						}
					}
				}
				document.add(table);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Report PDF export failed: " + e.getMessage(), e);
		} finally {
			document.close();
		}
		return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(caption() + ".pdf",
				new ByteArrayInputStream(out.toByteArray()), TEMP_FILE_SECONDS);
	}

	/** The page caption (else the form's caption, else the control key). */
	private String caption() {
		FormShowParameter showParameter = getView().getFormShowParameter();
		Object caption = showParameter == null ? null : showParameter.getCaption();
		if ((caption == null || caption.toString().isEmpty()) && showParameter != null
				&& showParameter.getFormConfig() != null) {
			caption = showParameter.getFormConfig().getCaption();
		}
		return caption == null || caption.toString().isEmpty() ? getKey() : caption.toString();
	}

	/** The conditions of the page's last query ("field compare value", joined by "; "), or null. */
	private String condition() {
		ReportQueryParam param = ReportCacheManager.getInstance().getCache().getReportQueryParam(getView().getPageId());
		List<String> items = new ArrayList<>();
		if (param != null && param.getFilter() != null) {
			for (FilterItemInfo item : param.getFilter().getFilterItems()) {
				items.add(item.getPropName() + " " + item.getCompareType() + " " + item.getValue());
			}
		}
		return items.isEmpty() ? null : String.join("; ", items);
	}

	/** A column value given as {text, value} shows its text. */
	private static Object display(Object value) {
		return value instanceof Object[] && ((Object[]) value).length > 0 ? ((Object[]) value)[0] : value;
	}

	private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
		Method method = target.getClass().getMethod(name, types);
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		}
	}

	/** The report columns, groups flattened. */
	private List<ReportColumn> flatColumns() {
		List<ReportColumn> out = new ArrayList<>();
		flatten(columns, out);
		return out;
	}

	private static void flatten(List<AbstractReportColumn> cols, List<ReportColumn> out) {
		for (AbstractReportColumn column : cols) {
			if (column instanceof ReportColumn) {
				out.add((ReportColumn) column);
			} else if (column instanceof ReportColumnGroup) {
				flatten(((ReportColumnGroup) column).getChildren(), out);
			}
		}
	}

	/**
	 * Rows as field key -> value maps for the client (referenced objects by their display value); each cell goes
	 * through the package-data listeners, which may change the value sent.
	 */
	private void sendData(int rowCount, DynamicObjectCollection rows) {
		List<Map<String, Object>> data = new ArrayList<>();
		if (rows != null) {
			List<ReportColumn> cols = flatColumns();
			for (DynamicObject row : rows) {
				Map<String, Object> values = new LinkedHashMap<>();
				if (row.containsProperty("fseq")) {
					values.put("fseq", row.get("fseq"));
				}
				for (ReportColumn column : cols) {
					if (!column.isHide()) {
						PackageDataEvent evt = new PackageDataEvent(this, row, column.getFieldKey(),
								display(column.getValue(row, null)));
						for (Consumer<PackageDataEvent> listener : new ArrayList<>(packageDataListeners)) {
							listener.accept(evt);
						}
						values.put(column.getFieldKey(), evt.getFormatValue());
					}
				}
				data.add(values);
			}
		}
		Map<String, Object> gridData = new LinkedHashMap<>();
		gridData.put("rowcount", rowCount);
		gridData.put("rows", data);
		IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "setReportData", new Object[] { gridData });
		}
	}
}
