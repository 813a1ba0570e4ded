// Stand-in for the platform's CompareTypeQuery: plain; only the members this project calls.
package kd.bos.filter;

/** Reads the compare operators the host registered. */
public class CompareTypeQuery {

	private static final CompareTypeModelCollection MODELS = new CompareTypeModelCollection();

	private CompareTypeQuery() {
	}

	/** Registers a compare operator (host side). */
	public static synchronized void register(CompareTypeModel model) {
		MODELS.add(model);
	}

	/** A copy of the registered operators. */
	public static synchronized CompareTypeModelCollection getCompareTypeModelCollection() {
		CompareTypeModelCollection copy = new CompareTypeModelCollection();
		copy.addAll(MODELS);
		return copy;
	}
}
