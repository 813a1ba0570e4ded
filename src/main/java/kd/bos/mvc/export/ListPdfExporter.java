/*
 * Builds the PDF in memory: the title comes from the form config, a table with one column per list
 * column gets a header row and then the data rows, and the bytes are stored in the temporary file
 * cache. valueOf turns each raw value into its display text, and the unreadable-field set is
 * worked out once and checked for every cell.
 */
package kd.bos.mvc.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.list.IListColumn;
import kd.bos.permission.api.FieldControlRules;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * 列表打印预览：把列表当前页导出为PDF
 *
 * Loaded by name by AbstractListView.preview. One table on A4 landscape under the list's caption:
 * a header row of the column captions, then one row per data row, read by the column's field key
 * ('.' as '_' in the data); references show their name, dates their text. Fields the user may not
 * read stay empty. The file is kept as a temporary file whose URL is returned.
 */
public class ListPdfExporter implements IExporter<IBaseColumn> {

	/**
	 * Lifetime handed to saveAsUrl for the stored file.
	 */
	private static final int FILE_TIMEOUT = 7200;

	@Override
	public String export(FieldControlRules fieldControlRules, String formId, List<IListColumn> columns,
			QueryResult queryResult, Map<String, Object> columnSetting, PaperSetting paperSetting) {
		// An empty column list is rejected before any document is opened.
		if (columns == null || columns.isEmpty()) {
			throw new KDException(BosErrorCode.reportHeadEmpty);
		}
		// A missing rule at any level means every field is readable.
		Set<String> canNotRead = fieldControlRules == null || fieldControlRules.getRule() == null
				|| fieldControlRules.getRule().getCanNotReadFields() == null ? Collections.emptySet()
						: fieldControlRules.getRule().getCanNotReadFields();
		FormConfig config = FormMetadataCache.getFormConfig(formId);
		LocaleString caption = config == null ? null : config.getCaption();
		// Without a form config or caption the form id serves as the title.
		String title = caption == null ? formId : caption.toString();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document(PageSize.A4.rotate());
		PdfWriter.getInstance(document, out);
		document.open();
		document.add(new Paragraph(title));
		// Cells fill left to right and wrap after columns.size() cells, so every row must add
		// exactly one cell per column.
		PdfPTable table = new PdfPTable(columns.size());
		for (IListColumn column : columns) {
			table.addCell(column.getCaption() == null ? column.getListFieldKey() : column.getCaption().toString());
		}
		DynamicObjectCollection rows = queryResult == null ? null : queryResult.getCollection();
		if (rows != null) {
			for (DynamicObject row : rows) {
				for (IListColumn column : columns) {
					// An unreadable field still gets an empty cell so the later columns stay
					// aligned.
					Object value = canNotRead.contains(column.getListFieldKey()) ? null : valueOf(row, column.getListFieldKey());
					table.addCell(value == null ? "" : value.toString());
				}
			}
		}
		document.add(table);
		document.close();
		// The timestamp, to the second, keeps repeated previews of the same list apart.
		String fileName = title + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".pdf";
		return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName,
				new ByteArrayInputStream(out.toByteArray()), FILE_TIMEOUT);
	}

	private static Object valueOf(DynamicObject row, String fieldKey) {
		// Query rows name joined fields with '_' instead of '.', so "org.name" is read as
		// "org_name"; the key as given is the fallback.
		String alias = fieldKey.replace('.', '_');
		Object value = row.containsProperty(alias) ? row.get(alias) : row.containsProperty(fieldKey) ? row.get(fieldKey) : null;
		if (value instanceof DynamicObject) {
			DynamicObject ref = (DynamicObject) value;
			// A reference without a name property shows its primary key.
			return ref.containsProperty("name") ? ref.get("name") : ref.getPkValue();
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		}
		return value;
	}
}
