// Stand-in for the platform's QueryServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Queries over the store of {@link BusinessDataServiceHelper}. */
public class QueryServiceHelper {

	private QueryServiceHelper() {
	}

	public static boolean exists(String entityName, Object pk) {
		return pk != null && !BusinessDataServiceHelper.query(entityName, new QFilter[] { new QFilter("id", "=", pk) }).isEmpty();
	}

	public static boolean exists(String entityName, QFilter[] filters) {
		return !BusinessDataServiceHelper.query(entityName, filters).isEmpty();
	}

	/**
	 * The selected field paths ("id,org.number as orgnum") of the stored objects that pass the
	 * filters, as a DataSet; orderBys ("billno desc, id") sorts the rows. Selected fields in an entry
	 * ("entryentity.qty") give one row per entry row, header fields repeated (an object without entry
	 * rows gives one row, its entry fields null); the filters then test each entry row on its own.
	 */
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
		List<String> paths = new ArrayList<>();
		List<String> names = new ArrayList<>();
		if (selectFields != null) {
			for (String field : selectFields.split(",")) {
				String f = field.trim();
				if (f.isEmpty()) {
					continue;
				}
				String[] parts = f.split("(?i)\\s+as\\s+");
				paths.add(parts[0].trim());
				names.add(parts.length > 1 ? parts[1].trim() : parts[0].trim());
			}
		}
		List<DynamicObject> objs = BusinessDataServiceHelper.query(entityName, null);
		if (orderBys != null && !orderBys.trim().isEmpty()) {
			objs.sort(comparator(orderBys));
		}
		List<Object[]> rows = new ArrayList<>();
		for (DynamicObject obj : objs) {
			String entry = entryOf(obj, paths);
			Collection<?> entryRows = entry == null ? Collections.emptyList() : (Collection<?>) BusinessDataServiceHelper.valueOf(obj, entry);
			for (Object entryRow : entryRows.isEmpty() ? Collections.singletonList(null) : entryRows) {
				Function<String, Object> valueOf = path -> entry != null && path.startsWith(entry + ".")
						? BusinessDataServiceHelper.valueOf((DynamicObject) entryRow, path.substring(entry.length() + 1))
						: BusinessDataServiceHelper.valueOf(obj, path);
				if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(valueOf))) {
					Object[] row = new Object[paths.size()];
					for (int i = 0; i < row.length; i++) {
						row[i] = valueOf.apply(paths.get(i));
					}
					rows.add(row);
				}
			}
		}
		return DataSet.of(names.toArray(new String[0]), rows);
	}

	/** The entry that a selected field path goes into ("entryentity" of "entryentity.qty"), or null. */
	private static String entryOf(DynamicObject obj, List<String> paths) {
		for (String path : paths) {
			int dot = path.indexOf('.');
			if (dot > 0 && BusinessDataServiceHelper.valueOf(obj, path.substring(0, dot)) instanceof Collection) {
				return path.substring(0, dot);
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Comparator<DynamicObject> comparator(String orderBys) {
		Comparator<DynamicObject> result = null;
		for (String order : orderBys.split(",")) {
			String[] parts = order.trim().split("\\s+");
			if (parts[0].isEmpty()) {
				continue;
			}
			String path = parts[0];
			Comparator<DynamicObject> c = Comparator.comparing(o -> (Comparable) BusinessDataServiceHelper.valueOf(o, path),
					Comparator.nullsFirst(Comparator.naturalOrder()));
			if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
				c = c.reversed();
			}
			result = result == null ? c : result.thenComparing(c);
		}
		return result == null ? (a, b) -> 0 : result;
	}
}
