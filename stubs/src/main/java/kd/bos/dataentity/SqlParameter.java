// Stand-in for the platform's SqlParameter: plain; only the members this project calls.
package kd.bos.dataentity;

import java.io.Serializable;

/** A named, typed SQL parameter; bound by position in the statement. */
public class SqlParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final int dbType;
	private final Object value;

	public SqlParameter(String name, int dbType, Object value) {
		this.name = name;
		this.dbType = dbType;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getDbType() {
		return dbType;
	}

	public Object getValue() {
		return value;
	}
}
