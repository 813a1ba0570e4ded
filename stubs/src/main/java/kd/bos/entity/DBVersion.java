// Stand-in for the platform's DBVersion: plain; only the members this project calls.
package kd.bos.entity;

/** The database version text, from the system property "db.version" (empty when unset). */
public class DBVersion {

	private DBVersion() {
	}

	public static String getVer() {
		return System.getProperty("db.version", "");
	}
}
