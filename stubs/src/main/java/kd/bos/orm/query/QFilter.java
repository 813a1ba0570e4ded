// Stand-in for the platform's QFilter: plain; only the members this project calls.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * A query condition "property compare value" with nested conditions joined by AND / OR, in the
 * order they were added: A.and(B).or(C) means ((A and B) or C). and()/or() change this filter and
 * return it. Compare operators: =, !=, <>, >, >=, <, <=, in, not in, like, not like, is null,
 * is not null, ftlike (property = comma-separated fields, any field contains the value).
 */
public class QFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String AND = "AND";
	public static final String OR = "OR";

	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilterNest> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp == null ? "=" : cp.trim();
		this.value = value;
	}

	/** A nested condition and how it joins the conditions before it. */
	public static class QFilterNest implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String op;
		private final QFilter filter;

		public QFilterNest(String op, QFilter filter) {
			this.op = op;
			this.filter = filter;
		}

		public String getOp() {
			return op;
		}

		public QFilter getFilter() {
			return filter;
		}

		public boolean isAnd() {
			return AND.equals(op);
		}
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	public QFilter and(QFilter filter) {
		if (filter != null) {
			nests.add(new QFilterNest(AND, filter));
		}
		return this;
	}

	public QFilter or(QFilter filter) {
		if (filter != null) {
			nests.add(new QFilterNest(OR, filter));
		}
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter or(String property, String cp, Object value) {
		return or(new QFilter(property, cp, value));
	}

	/** The nested conditions; with deep, also those nested inside them (depth first). */
	public List<QFilterNest> getNests(boolean deep) {
		List<QFilterNest> list = new ArrayList<>();
		for (QFilterNest nest : nests) {
			list.add(nest);
			if (deep) {
				list.addAll(nest.getFilter().getNests(true));
			}
		}
		return list;
	}

	/** Full-text match of the value in any of the fields (contains: part of the text; else whole words). */
	public static QFilter ftlike(boolean contains, String value, String... fields) {
		return new QFilter(String.join(",", fields), contains ? "ftlike" : "ftlike word", value);
	}

	/** The field is null or an empty text. */
	public static QFilter emptyOrNotExists(String property) {
		return new QFilter(property, "is null", null).or(new QFilter(property, "=", ""));
	}

	/** Evaluates the filter; valueOf gives the value of a field path ("billno", "org.id", "entry.qty"). */
	public boolean test(Function<String, Object> valueOf) {
		boolean result = testSelf(valueOf);
		for (QFilterNest nest : nests) {
			if (nest.isAnd()) {
				result = result && nest.getFilter().test(valueOf);
			} else {
				result = result || nest.getFilter().test(valueOf);
			}
		}
		return result;
	}

	private boolean testSelf(Function<String, Object> valueOf) {
		Object left = isLiteral(property) ? property.replace("'", "") : valueOf.apply(property);
		if (left instanceof Collection) {
			// a field of an entry: the filter holds when one of the entry rows holds it
			for (Object rowValue : (Collection<?>) left) {
				if (testValue(rowValue, valueOf)) {
					return true;
				}
			}
			return false;
		}
		return testValue(left, valueOf);
	}

	private boolean testValue(Object left, Function<String, Object> valueOf) {
		String op = cp.toLowerCase(Locale.ROOT);
		switch (op) {
		case "=":
			return same(left, value);
		case "!=":
		case "<>":
			return !same(left, value);
		case ">":
			return compare(left, value) > 0;
		case ">=":
			return compare(left, value) >= 0;
		case "<":
			return left != null && compare(left, value) < 0;
		case "<=":
			return left != null && compare(left, value) <= 0;
		case "in":
			return in(left, value);
		case "not in":
			return !in(left, value);
		case "like":
			return like(left, value);
		case "not like":
			return !like(left, value);
		case "is null":
			return plain(left) == null;
		case "is not null":
			return plain(left) != null;
		case "ftlike":
		case "ftlike word":
			return ftlike(valueOf, "ftlike".equals(op));
		default:
			throw new IllegalArgumentException("Unknown compare operator: " + cp);
		}
	}

	private static boolean isLiteral(String property) {
		return property != null && property.matches("-?\\d+(\\.\\d+)?|'.*'");
	}

	private boolean ftlike(Function<String, Object> valueOf, boolean contains) {
		String needle = value == null ? "" : value.toString().toLowerCase(Locale.ROOT);
		for (String field : property.split(",")) {
			Object v = plain(valueOf.apply(field.trim()));
			if (v == null) {
				continue;
			}
			String text = v.toString().toLowerCase(Locale.ROOT);
			if (contains ? text.contains(needle) : Arrays.asList(text.split("\\s+")).contains(needle)) {
				return true;
			}
		}
		return false;
	}

	/** A DynamicObject counts by its primary key, a multi-language text by its current text. */
	private static Object plain(Object v) {
		if (v instanceof DynamicObject) {
			return ((DynamicObject) v).getPkValue();
		}
		if (v instanceof ILocaleString) {
			return ((ILocaleString) v).getLocaleValue();
		}
		if (v instanceof Character) {
			return v.toString();
		}
		return v;
	}

	static boolean same(Object a, Object b) {
		a = plain(a);
		b = plain(b);
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return toBoolean(a) == toBoolean(b);
		}
		BigDecimal na = number(a);
		BigDecimal nb = number(b);
		if (na != null && nb != null) {
			return na.compareTo(nb) == 0;
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).getTime() == ((Date) b).getTime();
		}
		return a.toString().equals(b.toString());
	}

	private static boolean toBoolean(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		String s = v.toString().trim();
		return "1".equals(s) || "true".equalsIgnoreCase(s);
	}

	private static BigDecimal number(Object v) {
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		if (v instanceof Number) {
			return new BigDecimal(v.toString());
		}
		if (v instanceof Date) {
			return BigDecimal.valueOf(((Date) v).getTime());
		}
		if (v instanceof String) {
			try {
				return new BigDecimal(((String) v).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b) {
		a = plain(a);
		b = plain(b);
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		BigDecimal na = number(a);
		BigDecimal nb = number(b);
		if (na != null && nb != null) {
			return na.compareTo(nb);
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	private static boolean in(Object left, Object values) {
		for (Object v : asCollection(values)) {
			if (same(left, v)) {
				return true;
			}
		}
		return false;
	}

	private static Collection<?> asCollection(Object values) {
		if (values == null) {
			return new ArrayList<>();
		}
		if (values instanceof Collection) {
			return (Collection<?>) values;
		}
		if (values.getClass().isArray()) {
			int n = java.lang.reflect.Array.getLength(values);
			List<Object> list = new ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				list.add(java.lang.reflect.Array.get(values, i));
			}
			return list;
		}
		if (values instanceof String && ((String) values).contains(",")) {
			List<Object> list = new ArrayList<>();
			for (String s : ((String) values).split(",")) {
				list.add(s.trim());
			}
			return list;
		}
		return Arrays.asList(values);
	}

	/** SQL-style pattern: % any text, _ one character. */
	private static boolean like(Object left, Object pattern) {
		left = plain(left);
		if (left == null || pattern == null) {
			return false;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toString().toCharArray()) {
			if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
		}
		return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.DOTALL)
				.matcher(left.toString()).matches();
	}

	/** JSON text of the filter: {"p","cp","v","nests":[{"op","f"}]}. */
	public String toSerializedString() {
		return toJson().toJSONString();
	}

	private JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("p", property);
		o.put("cp", cp);
		Object v = value;
		if (v != null && v.getClass().isArray()) {
			v = asCollection(v);
		}
		o.put("v", v);
		JSONArray arr = new JSONArray();
		for (QFilterNest nest : nests) {
			JSONObject n = new JSONObject();
			n.put("op", nest.getOp());
			n.put("f", nest.getFilter().toJson());
			arr.add(n);
		}
		o.put("nests", arr);
		return o;
	}

	public static QFilter fromSerializedString(String text) {
		return fromJson(JSON.parseObject(text));
	}

	private static QFilter fromJson(JSONObject o) {
		QFilter f = new QFilter(o.getString("p"), o.getString("cp"), o.get("v"));
		JSONArray arr = o.getJSONArray("nests");
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				JSONObject n = arr.getJSONObject(i);
				f.nests.add(new QFilterNest(n.getString("op"), fromJson(n.getJSONObject("f"))));
			}
		}
		return f;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Object v = value != null && value.getClass().isArray() ? asCollection(value) : value;
		sb.append(property).append(' ').append(cp);
		if (!cp.toLowerCase(Locale.ROOT).startsWith("is ")) {
			sb.append(' ').append(v instanceof String ? "'" + v + "'" : JSON.toJSONString(v));
		}
		for (QFilterNest nest : nests) {
			sb.insert(0, '(').append(") ").append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof QFilter && toString().equals(obj.toString());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(toString());
	}
}
