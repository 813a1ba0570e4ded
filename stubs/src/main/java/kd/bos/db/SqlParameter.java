// Stand-in for the platform's SqlParameter: plain; only the members this project calls.
package kd.bos.db;

/** A named, typed SQL parameter; bound by position in the statement. */
public class SqlParameter extends kd.bos.dataentity.SqlParameter {
	private static final long serialVersionUID = 1L;

	public SqlParameter(String name, int dbType, Object value) {
		super(name, dbType, value);
	}
}
