// Stand-in for the platform's SqlBuilder: plain; only the members this project calls.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds SQL text with its positional parameters. */
public class SqlBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<>();

	public SqlBuilder append(String text, Object... parameters) {
		sql.append(text);
		if (parameters != null) {
			params.addAll(Arrays.asList(parameters));
		}
		return this;
	}

	/** Appends " field in (?, ?, ...) " with the values as parameters (" in (null) " for no value). */
	public SqlBuilder appendIn(String field, Object[] values) {
		sql.append(' ').append(field).append(" in (");
		if (values == null || values.length == 0) {
			sql.append("null");
		}
		for (int i = 0; values != null && i < values.length; i++) {
			sql.append(i == 0 ? "?" : ", ?");
			params.add(values[i]);
		}
		sql.append(") ");
		return this;
	}

	public String getSQL() {
		return sql.toString();
	}

	public Object[] getParams() {
		return params.toArray();
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
