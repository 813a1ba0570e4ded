// Stand-in for the platform's SingleOrgContextHelper: plain; only the members this project calls.
package kd.bos.form;

public class SingleOrgContextHelper {

	private SingleOrgContextHelper() {
	}

	/**
	 * Builds the single-organisation context of a form. The stand-in has no organisation service, so there
	 * is nothing to set up; nothing in the project reads a result.
	 */
	public static void createFormSingleOrgContext(IFormView view) {
	}
}
