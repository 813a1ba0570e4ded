// Stand-in for the platform's IValueComparator: plain; only the members this project calls.
package kd.bos.entity.property;

/** Tells whether a value counts as empty for a property. */
@FunctionalInterface
public interface IValueComparator {

	boolean compareValue(Object value);
}
