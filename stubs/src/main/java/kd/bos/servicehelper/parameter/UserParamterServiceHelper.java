// Stand-in for the platform's UserParamterServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.parameter;

/** Users' list options; none are stored, so every option reads as absent. */
public class UserParamterServiceHelper {

	private UserParamterServiceHelper() {
	}

	public static Object getListOption(Long userId, String formId, String listOption, String key) {
		return null;
	}
}
