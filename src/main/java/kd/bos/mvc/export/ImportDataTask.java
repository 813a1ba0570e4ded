/*
 * Runs as a scheduled task that opens every uploaded workbook first to count its rows, then walks
 * each first sheet row by row: importRow turns cells into field values (findProperty, toValue,
 * text, findBasedata) and saves one bill per row. The progress map and the errors list are
 * instance state shared by these methods: importRow appends one message per failed row, and
 * feedback sends a snapshot of both after each row. A failure outside a row, such as a file that
 * cannot be opened, ends the run with its message and the finished flag, and the finally block
 * closes every workbook that was opened.
 */
package kd.bos.mvc.export;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 列表引入任务：把上传的Excel文件读成列表实体的单据
 *
 * Dispatched by AbstractListView.importData with the params Type, BillFormId (the entity) and Urls
 * (temporary files). In the first sheet of each file the first row names the fields (key or
 * caption of a header field) and every further row is one bill: basedata cells are matched by
 * number (else name), numbers, dates and flags converted. Type "override" updates the stored bill
 * with the row's bill number and refuses a row that has none; "overridenew" updates it or adds
 * one; any other type adds. After each row the progress (total, done, success, failed, percent,
 * errors, finished) is fed back under the task id, where the progress form reads it.
 */
public class ImportDataTask extends AbstractTask {

	private static final Log log = LogFactory.getLog(ImportDataTask.class);

	private static final String BOS_FORM_MVC = "bos-form-mvc";

	/**
	 * Reused for every report; each report sends a fresh copy, so later puts do not change a
	 * report already sent.
	 */
	private final Map<String, Object> progress = new HashMap<>(8);

	/**
	 * Messages in row order, never cleared, so each report carries every error found so far.
	 */
	private final List<String> errors = new ArrayList<>();

	@Override
	@SuppressWarnings("unchecked")
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		String type = (String) params.get("Type");
		MainEntityType entityType = EntityMetadataCache.getDataEntityType((String) params.get("BillFormId"));
		List<Sheet> sheets = new ArrayList<>();
		List<Workbook> workbooks = new ArrayList<>();
		int total = 0;
		try {
			for (String url : (List<String>) params.get("Urls")) {
				// The stream closes once WorkbookFactory has read it, but the workbook stays open
				// in workbooks until the finally block because its sheet is read later.
				try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
					Workbook workbook = WorkbookFactory.create(in);
					workbooks.add(workbook);
					Sheet sheet = workbook.getSheetAt(0);
					sheets.add(sheet);
					// getLastRowNum is zero-based and row 0 is the header, so it equals the number
					// of data rows: a header plus 3 rows gives 3. A sheet with no rows can report
					// a negative number, which max turns into 0.
					total += Math.max(sheet.getLastRowNum(), 0);
				}
			}
			// The total is known before any row is imported, so the first report already has its
			// denominator.
			progress.put("total", total);
			int done = 0;
			int success = 0;
			for (Sheet sheet : sheets) {
				Row head = sheet.getRow(0);
				for (int r = 1; r <= sheet.getLastRowNum(); r++) {
					// A missing row is counted as done but not as a success, so it shows as failed
					// without an error message.
					Row row = sheet.getRow(r);
					if (row != null && importRow(entityType, type, head, row)) {
						success++;
					}
					// Reported after every row, missing ones included, so done reaches total at
					// the end.
					feedback(total, ++done, success, false);
				}
			}
			// The final report sets finished; when no file had data rows, percent is 100.
			feedback(total, done, success, true);
		} catch (Exception e) {
			log.error("list import failed", e);
			errors.add(e.getMessage());
			progress.put("errors", new ArrayList<>(errors));
			progress.put("finished", true);
			feedbackCustomdata(new HashMap<>(progress));
		} finally {
			for (Workbook workbook : workbooks) {
				try {
					workbook.close();
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}
		}
	}

	private void feedback(int total, int done, int success, boolean finished) {
		progress.put("done", done);
		progress.put("success", success);
		progress.put("failed", done - success);
		// Integer division rounds down: 7 of 30 rows done gives 23. A total of zero reports 100
		// instead of dividing by zero.
		progress.put("percent", total == 0 ? 100 : done * 100 / total);
		progress.put("errors", new ArrayList<>(errors));
		progress.put("finished", finished);
		feedbackCustomdata(new HashMap<>(progress));
	}

	/**
	 * 引入一行：成功保存返回true，否则记下错误（行号为表格中的行号，从1起）
	 */
	private boolean importRow(MainEntityType entityType, String type, Row head, Row row) {
		try {
			Map<String, Object> values = new HashMap<>(16);
			// Columns whose header matches no field are skipped, so extra columns in the sheet do
			// no harm.
			for (Cell headCell : head) {
				IDataEntityProperty prop = findProperty(entityType, headCell.getStringCellValue().trim());
				if (prop == null) {
					continue;
				}
				Cell cell = row.getCell(headCell.getColumnIndex());
				// A blank or missing cell sets the field to null, so when a stored bill is updated
				// it clears that field.
				values.put(prop.getName(), cell == null || cell.getCellType() == CellType.BLANK ? null : toValue(prop, cell));
			}
			// Only bill entities have a bill-number key; without one nothing can be looked up, so
			// "overridenew" always adds.
			String billNoKey = entityType instanceof BillEntityType ? ((BillEntityType) entityType).getBillNo() : null;
			DynamicObject bill = null;
			if (("override".equals(type) || "overridenew".equals(type)) && billNoKey != null && values.get(billNoKey) != null) {
				bill = BusinessDataServiceHelper.loadSingleFromCache(entityType.getName(),
						new QFilter[] { new QFilter(billNoKey, "=", values.get(billNoKey)) });
			}
			// With "override", a row with no bill number, or with a number not found, fails and
			// its message names that number.
			if (bill == null && "override".equals(type)) {
				throw new KDBizException(String.format(ResManager.loadKDString("没有要更新的单据：%s", "ImportDataTask_0",
						BOS_FORM_MVC, new Object[0]), values.get(billNoKey)));
			}
			if (bill == null) {
				bill = new DynamicObject(entityType);
			}
			for (Map.Entry<String, Object> value : values.entrySet()) {
				bill.set(value.getKey(), value.getValue());
			}
			BusinessDataServiceHelper.save(bill);
			return true;
		} catch (Exception e) {
			// getRowNum is zero-based, so the first data row is reported as row 2, the number
			// shown in the spreadsheet.
			errors.add(String.format(ResManager.loadKDString("第%s行：%s", "ImportDataTask_1", BOS_FORM_MVC, new Object[0]),
					row.getRowNum() + 1, e.getMessage()));
			return false;
		}
	}

	/**
	 * 表头单元格对应的表头字段：字段标识，否则字段名称
	 */
	private static IDataEntityProperty findProperty(MainEntityType entityType, String name) {
		for (IDataEntityProperty prop : entityType.getProperties()) {
			// The key matches in any case, the caption only exactly; the first match in property
			// order wins.
			if (name.equalsIgnoreCase(prop.getName()) || prop.getDisplayName() != null && name.equals(prop.getDisplayName().toString())) {
				return prop;
			}
		}
		return null;
	}

	private static Object toValue(IDataEntityProperty prop, Cell cell) throws ParseException {
		if (prop instanceof DateProp) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Non-lenient parsing rejects text such as a thirteenth month instead of rolling it
			// into the next year.
			format.setLenient(false);
			return cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue()
					: format.parse(text(cell));
		}
		if (prop instanceof DecimalProp) {
			// BigDecimal.valueOf goes through the double's shortest text, so 0.1 stays 0.1; text
			// that is not a number throws and fails the row.
			return cell.getCellType() == CellType.NUMERIC ? BigDecimal.valueOf(cell.getNumericCellValue()) : new BigDecimal(text(cell));
		}
		if (prop instanceof BooleanProp) {
			// Any text other than "true" (in any case) or "是" becomes false, so an unexpected word
			// does not fail the row.
			return cell.getCellType() == CellType.BOOLEAN ? cell.getBooleanCellValue()
					: "true".equalsIgnoreCase(text(cell)) || "是".equals(text(cell));
		}
		if (prop instanceof BasedataProp) {
			return findBasedata((BasedataProp) prop, text(cell));
		}
		return text(cell);
	}

	private static String text(Cell cell) {
		// DataFormatter gives the text as displayed, so a numeric code 1001 reads "1001", not
		// "1001.0", before the basedata lookup.
		return new DataFormatter().formatCellValue(cell).trim();
	}

	/**
	 * 按编码（其次名称）查找基础资料；找不到时报错
	 */
	private static DynamicObject findBasedata(BasedataProp prop, String text) {
		MainEntityType baseType = EntityMetadataCache.getDataEntityType(prop.getBaseEntityId());
		if (baseType instanceof BasedataEntityType) {
			BasedataEntityType basedataType = (BasedataEntityType) baseType;
			// The number is tried before the name; a blank key is skipped and the first record
			// found wins.
			for (String key : new String[] { basedataType.getNumberProperty(), basedataType.getNameProperty() }) {
				if (StringUtils.isNotBlank(key)) {
					DynamicObject found = BusinessDataServiceHelper.loadSingleFromCache(baseType.getName(), new QFilter[] { new QFilter(key, "=", text) });
					if (found != null) {
						return found;
					}
				}
			}
		}
		// Reached when neither key matches, and also when the base entity is not basedata.
		throw new KDBizException(String.format(ResManager.loadKDString("%s中没有“%s”", "ImportDataTask_2", BOS_FORM_MVC,
				new Object[0]), baseType.getName(), text));
	}
}
