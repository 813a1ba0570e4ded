// Stand-in for the platform's QueryByOrListener: plain; only the members this project calls.
package kd.bos.filter;

/** Told when a filter container closes its or-combined query. */
@FunctionalInterface
public interface QueryByOrListener {

	void closeQueryByOr(CloseQueryByOrEvent evt);
}
