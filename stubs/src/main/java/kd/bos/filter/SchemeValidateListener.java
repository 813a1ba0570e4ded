// Stand-in for the platform's SchemeValidateListener: plain; only the members this project calls.
package kd.bos.filter;

/** Asked whether a filter scheme may be saved. */
@FunctionalInterface
public interface SchemeValidateListener {

	boolean validate(FilterSchemeDto filterSchemeDto);
}
