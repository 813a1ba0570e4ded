// Stand-in for the platform's ArchiveRoute: plain; only the members this project calls.
package kd.bos.db.archive;

/** Routes queries to an archive database while open; there is no archive database, so nothing changes. */
public class ArchiveRoute implements AutoCloseable {

	public static ArchiveRoute mapRoute(String routeKey, String archiveKey) {
		return new ArchiveRoute();
	}

	@Override
	public void close() {
	}
}
