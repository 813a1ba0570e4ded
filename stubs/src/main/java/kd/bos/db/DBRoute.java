// Stand-in for the platform's DBRoute: plain; only the members this project calls.
package kd.bos.db;

import java.io.Serializable;

/** Names the database a statement runs on. */
public class DBRoute implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final DBRoute meta = new DBRoute("meta");
	public static final DBRoute workflow = new DBRoute("workflow");

	private final String routeKey;

	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public static DBRoute of(String routeKey) {
		return new DBRoute(routeKey);
	}

	@Override
	public String toString() {
		return routeKey;
	}
}
