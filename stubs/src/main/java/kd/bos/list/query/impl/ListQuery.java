// Stand-in for the platform's ListQuery: plain; only the members this project calls.
package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.QueryBuilderSelectFields;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The list query over the stored rows (BusinessDataServiceHelper's store). A list row is a stored bill,
 * or one row per entry row when the selected fields go into an entry ("entryentity.qty"). Filters are
 * tested on each list row, the order is applied ("billno desc, org.name"), then the page is cut.
 */
public class ListQuery implements IQuery {

	/**
	 * The platform's ListQuery reads its rows from the database, but this stub reads only the rows
	 * kept in BusinessDataServiceHelper's store, then filters, sorts and pages them in memory.
	 */
	@Override
	public QueryResult getData(QueryBuilder queryBuilder) {
		List<ListRow> rows = filteredRows(queryBuilder);
		int total = rows.size();
		int start = Math.max(queryBuilder.getStart(), 0);
		int limit = queryBuilder.getLimit();
		int end = limit > 0 ? Math.min(total, start + limit) : total;
		DynamicObjectType type = returnType(queryBuilder);
		DynamicObjectCollection page = new DynamicObjectCollection(type, null);
		for (int i = start; i < end; i++) {
			page.add(rows.get(i).toReturnRow(type));
		}
		return new QueryResult(page, total);
	}

	/**
	 * The type of the rows returned: the builder's return type when it has properties, else one
	 * built from the select fields (each field a property named as its path).
	 */
	private static DynamicObjectType returnType(QueryBuilder queryBuilder) {
		DynamicObjectType type = queryBuilder.getReturnEntityType();
		if (type != null && !type.getProperties().isEmpty()) {
			return type;
		}
		EntityType entityType = queryBuilder.getEntityType();
		DynamicObjectType built = new DynamicObjectType(type == null ? "QueryObject" : type.getName());
		String pkName = entityType == null || entityType.getPrimaryKey() == null ? "id"
				: entityType.getPrimaryKey().getName();
		if (queryBuilder.getSelectFields() != null) {
			for (String s : queryBuilder.getSelectFields().split(",")) {
				String name = s.trim();
				if (name.isEmpty() || built.getProperty(name) != null) {
					continue;
				}
				IDataEntityProperty source = QueryBuilderSelectFields.getSelectProp(entityType, name);
				Class<?> valueType = source instanceof ISimpleProperty ? source.getPropertyType() : Object.class;
				DynamicSimpleProperty property = new DynamicSimpleProperty(name, valueType, null);
				if (name.equals(pkName)) {
					property.setPrimaryKey(true);
					built.registerSimpleProperty(property);
					built.setPrimaryKey(property);
				} else {
					built.registerSimpleProperty(property);
				}
			}
		}
		return built;
	}

	/** The list rows of the builder's entity that pass its filters, in its order. */
	static List<ListRow> filteredRows(QueryBuilder queryBuilder) {
		EntityType entityType = queryBuilder.getEntityType();
		String entityName = queryBuilder.getEntityName() != null ? queryBuilder.getEntityName()
				: entityType == null ? null : entityType.getName();
		List<String> fields = selectedNames(queryBuilder);
		List<ListRow> rows = new ArrayList<>();
		if (entityName == null) {
			return rows;
		}
		Map<Object, DynamicObject> stored = BusinessDataServiceHelper.loadFromCache(entityName, null, null);
		for (DynamicObject bill : stored.values()) {
			String entry = entryOf(bill, fields);
			DynamicObjectCollection entryRows = entry == null ? null : bill.getDynamicObjectCollection(entry);
			if (entryRows == null || entryRows.isEmpty()) {
				rows.add(new ListRow(bill, entry, null));
			} else {
				for (DynamicObject entryRow : entryRows) {
					rows.add(new ListRow(bill, entry, entryRow));
				}
			}
		}
		QFilter[] filters = queryBuilder.getFilters();
		if (filters != null) {
			rows.removeIf(row -> {
				for (QFilter filter : filters) {
					if (filter != null && !filter.test(row::valueOf)) {
						return true;
					}
				}
				return false;
			});
		}
		Comparator<ListRow> order = orderOf(queryBuilder.getOrderBys());
		if (order != null) {
			rows.sort(order);
		}
		return rows;
	}

	/** The names the builder selects: its return type's properties, else its select string. */
	private static List<String> selectedNames(QueryBuilder queryBuilder) {
		List<String> names = new ArrayList<>();
		if (queryBuilder.getReturnEntityType() != null) {
			for (IDataEntityProperty p : queryBuilder.getReturnEntityType().getProperties()) {
				names.add(p.getName());
			}
		}
		if (queryBuilder.getSelectFields() != null) {
			for (String s : queryBuilder.getSelectFields().split(",")) {
				if (!s.trim().isEmpty()) {
					names.add(s.trim());
				}
			}
		}
		return names;
	}

	/** The entry the selected fields go into ("entryentity.qty" or a bare field of an entry); null for none. */
	private static String entryOf(DynamicObject bill, List<String> fields) {
		for (String field : fields) {
			int dot = field.indexOf('.');
			String head = dot < 0 ? field : field.substring(0, dot);
			if (bill.containsProperty(head)) {
				if (bill.get(head) instanceof DynamicObjectCollection && dot > 0) {
					return head;
				}
				continue;
			}
			for (IDataEntityProperty p : bill.getDataEntityType().getProperties()) {
				if (p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof DynamicObjectType
						&& ((DynamicObjectType) ((ICollectionProperty) p).getItemType()).getProperty(head) != null) {
					return p.getName();
				}
			}
		}
		return null;
	}

	private static final Pattern ORDER_ITEM = Pattern.compile("^\\s*(\\S+)(?:\\s+(asc|desc))?\\s*$",
			Pattern.CASE_INSENSITIVE);

	/** "billno desc, org.name" -> comparator; null when there is no order. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Comparator<ListRow> orderOf(String orderBys) {
		if (orderBys == null || orderBys.trim().isEmpty()) {
			return null;
		}
		Comparator<ListRow> result = null;
		for (String item : orderBys.split(",")) {
			Matcher m = ORDER_ITEM.matcher(item);
			if (!m.matches()) {
				continue;
			}
			String field = m.group(1);
			boolean desc = "desc".equalsIgnoreCase(m.group(2));
			Comparator<ListRow> c = (a, b) -> {
				Object va = plain(a.valueOf(field));
				Object vb = plain(b.valueOf(field));
				if (va == null || vb == null) {
					return va == null ? (vb == null ? 0 : -1) : 1;
				}
				if (va instanceof Number && vb instanceof Number) {
					return Double.compare(((Number) va).doubleValue(), ((Number) vb).doubleValue());
				}
				if (va instanceof Comparable && va.getClass().isInstance(vb)) {
					return ((Comparable) va).compareTo(vb);
				}
				return va.toString().compareTo(vb.toString());
			};
			if (desc) {
				c = c.reversed();
			}
			result = result == null ? c : result.thenComparing(c);
		}
		return result;
	}

	static Object plain(Object v) {
		if (v instanceof DynamicObject) {
			return ((DynamicObject) v).getPkValue();
		}
		return v;
	}

	/** A stored bill, or one of its entry rows with the bill. */
	static final class ListRow {
		final DynamicObject bill;
		final String entry;
		final DynamicObject entryRow;

		ListRow(DynamicObject bill, String entry, DynamicObject entryRow) {
			this.bill = bill;
			this.entry = entry;
			this.entryRow = entryRow;
		}

		/**
		 * The value of a path: "id" is the bill's pk, "entry.x" reads the entry row, a bare field of the
		 * entry reads the entry row, references are followed ("org.name"), a path ending at a reference
		 * gives the referenced object. "x_Id" is the pk of reference x.
		 */
		Object valueOf(String path) {
			if (path == null) {
				return null;
			}
			if (path.matches("-?\\d+(\\.\\d+)?")) {
				return path;
			}
			if (path.endsWith("_Id")) {
				return plain(valueOf(path.substring(0, path.length() - 3)));
			}
			int dot = path.indexOf('.');
			String head = dot < 0 ? path : path.substring(0, dot);
			String rest = dot < 0 ? null : path.substring(dot + 1);
			if (entry != null && entry.equals(head)) {
				return entryRow == null ? null : rest == null ? entryRow : read(entryRow, rest);
			}
			if ("id".equals(path)) {
				return bill.getPkValue();
			}
			if (bill.containsProperty(head)) {
				return read(bill, path);
			}
			if (entryRow != null && entryRow.containsProperty(head)) {
				return read(entryRow, path);
			}
			return null;
		}

		private static Object read(DynamicObject obj, String path) {
			int dot = path.indexOf('.');
			String head = dot < 0 ? path : path.substring(0, dot);
			Object value = "id".equals(head) ? obj.getPkValue()
					: obj.containsProperty(head) ? obj.get(head) : null;
			if (dot < 0 || value == null) {
				return value;
			}
			String rest = path.substring(dot + 1);
			if (value instanceof DynamicObject) {
				return read((DynamicObject) value, rest);
			}
			if (value instanceof Collection) {
				List<Object> values = new ArrayList<>();
				for (Object row : (Collection<?>) value) {
					if (row instanceof DynamicObject) {
						values.add(read((DynamicObject) row, rest));
					}
				}
				return values;
			}
			return null;
		}

		/** A row of the return type: each property from the path of its name (collections left empty). */
		DynamicObject toReturnRow(DynamicObjectType type) {
			DynamicObject row = new DynamicObject(type);
			for (IDataEntityProperty p : type.getProperties()) {
				if (p instanceof ICollectionProperty) {
					continue;
				}
				Object value = valueOf(p.getName());
				if (p instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) p).getPropertyType() == Object.class) {
					row.set(p.getName(), value);
					continue;
				}
				if (!(p instanceof IComplexProperty)) {
					value = plain(value);
				} else if (!(value instanceof DynamicObject)) {
					continue;
				}
				if (value instanceof Collection) {
					Collection<?> values = (Collection<?>) value;
					value = values.isEmpty() ? null : plain(values.iterator().next());
				}
				row.set(p.getName(), value);
			}
			if (type.getPrimaryKey() != null && row.getPkValue() == null) {
				row.setPkValue(bill.getPkValue());
			}
			return row;
		}
	}

	@Override
	public List<TreeNode> getGroupNodes(GroupProp groupProp, List<QFilter> filters, String textFormat, Object parentId,
			String longNumber, Map<String, Object> queryParas) {
		List<TreeNode> nodes = new ArrayList<>();
		for (DynamicObject group : groups(groupProp, filters)) {
			Object parent = group.containsProperty("parent") ? plain(group.get("parent")) : null;
			boolean isChild = parentId == null ? isEmpty(parent) : String.valueOf(parentId).equals(String.valueOf(parent));
			if (!isChild) {
				continue;
			}
			TreeNode node = new TreeNode(parentId == null ? null : String.valueOf(parentId),
					String.valueOf(group.getPkValue()), text(group, textFormat));
			if (group.containsProperty("longnumber")) {
				node.setLongNumber(group.getString("longnumber"));
			}
			nodes.add(node);
		}
		return nodes;
	}

	@Override
	public List<String> getChildsId(GroupProp groupProp, String longNumber) {
		List<String> ids = new ArrayList<>();
		for (DynamicObject group : groups(groupProp, null)) {
			String own = group.containsProperty("longnumber") ? group.getString("longnumber") : null;
			if (own != null && longNumber != null && own.startsWith(longNumber)) {
				ids.add(String.valueOf(group.getPkValue()));
			}
		}
		return ids;
	}

	private static Collection<DynamicObject> groups(GroupProp groupProp, List<QFilter> filters) {
		if (groupProp == null || groupProp.getEntityType() == null) {
			return new ArrayList<>();
		}
		QFilter[] array = filters == null ? null : filters.toArray(new QFilter[0]);
		return BusinessDataServiceHelper.loadFromCache(groupProp.getEntityType().getName(), null, array).values();
	}

	private static boolean isEmpty(Object v) {
		return v == null || "".equals(v) || (v instanceof Number && ((Number) v).longValue() == 0L);
	}

	/** The format with each "{field}" replaced by the group's value ("{name} {number}"). */
	private static String text(DynamicObject group, String textFormat) {
		String format = textFormat == null ? "{name}" : textFormat;
		Matcher m = Pattern.compile("\\{([^}]+)\\}").matcher(format);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String field = m.group(1);
			Object v = group.containsProperty(field) ? group.get(field) : null;
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
