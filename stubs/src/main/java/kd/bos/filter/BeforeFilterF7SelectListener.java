// Stand-in for the platform's BeforeFilterF7SelectListener: plain; only the members this project calls.
package kd.bos.filter;

/** Told before a filter column opens its F7 selection. */
@FunctionalInterface
public interface BeforeFilterF7SelectListener {

	void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
