// Stand-in for the platform's ExpandListener: plain; only the members this project calls.
package kd.bos.filter;

/** Told when a filter container expands or collapses. */
@FunctionalInterface
public interface ExpandListener {

	void expand(ExpandEvent evt);
}
