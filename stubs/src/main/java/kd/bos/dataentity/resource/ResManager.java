// Stand-in for the platform's ResManager: plain; only the members this project calls.
package kd.bos.dataentity.resource;

/** Resource texts: the given text is the text (formatted with the arguments when there are any). */
public class ResManager {

	/**
	 * This stub ignores resourceId and project and returns the given text; the platform looks the
	 * text up by resource id for the current language.
	 */
	public static String loadKDString(String text, String resourceId, String project, Object... args) {
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		return String.format(text, args);
	}
}
