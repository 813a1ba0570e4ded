// Stand-in for the platform's DB: plain; only the members this project calls.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.splittingread.RW;
import kd.bos.db.splittingread.ThreadReadWriteContext;

/**
 * Raw SQL on one in-memory H2 database (all routes share it); the host creates and fills its
 * tables through {@link #execute}. Parameters bind by position; a SqlParameter binds its value.
 */
public class DB {
	private static final String URL = "jdbc:h2:mem:kd_stub;DB_CLOSE_DELAY=-1;MODE=MSSQLServer";
	private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

	/** A new id, unique over all tables (a counter; the table name is not needed). */
	public static long genLongId(String tableName) {
		return NEXT_ID.incrementAndGet();
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		try (Connection con = connection(); PreparedStatement ps = con.prepareStatement(sql)) {
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage() + "; sql: " + sql, e);
		}
	}

	public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
		return query(route, sql.getSQL(), sql.getParams(), handler);
	}

	/** Runs a statement that returns no rows (DDL, insert, update, delete); gives the update count. */
	public static int execute(DBRoute route, String sql, Object... params) {
		try (Connection con = connection(); PreparedStatement ps = con.prepareStatement(sql)) {
			bind(ps, params);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + "; sql: " + sql, e);
		}
	}

	public static RW rw() {
		return new RW();
	}

	public static ThreadReadWriteContext beginThreadWrite() {
		return new ThreadReadWriteContext();
	}

	private static Connection connection() throws SQLException {
		return DriverManager.getConnection(URL, "sa", "");
	}

	private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (p instanceof kd.bos.dataentity.SqlParameter) {
				p = ((kd.bos.dataentity.SqlParameter) p).getValue();
			}
			ps.setObject(i + 1, p);
		}
	}
}
