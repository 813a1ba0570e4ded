// Stand-in for the platform's DbTypeConverter: plain; only the members this project calls.
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Types;

/** Converts a value to the Java type of a java.sql.Types column type; a value that does not convert gives null. */
public class DbTypeConverter {

	private DbTypeConverter() {
	}

	public static Object safeConvert(int dbType, Object value) {
		if (value == null) {
			return null;
		}
		String s = value.toString().trim();
		try {
			switch (dbType) {
				case Types.BIGINT:
					return value instanceof Long ? value : (s.isEmpty() ? null : Long.valueOf(s));
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.TINYINT:
					return value instanceof Integer ? value : (s.isEmpty() ? null : Integer.valueOf(s));
				case Types.DECIMAL:
				case Types.NUMERIC:
					return value instanceof BigDecimal ? value : (s.isEmpty() ? null : new BigDecimal(s));
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.LONGVARCHAR:
				case Types.LONGNVARCHAR:
					return s.isEmpty() ? null : value.toString();
				default:
					return value;
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
