// Stand-in for the platform's ResultSetHandler: plain; only the members this project calls.
package kd.bos.db;

import java.sql.ResultSet;

/** Reads a query's result set into a value. */
@FunctionalInterface
public interface ResultSetHandler<T> {

	T handle(ResultSet rs) throws Exception;
}
