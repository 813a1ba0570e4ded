// Stand-in for the platform's ShowFormHelper: plain; only the members this project calls.
package kd.bos.form;

public class ShowFormHelper {

	private ShowFormHelper() {
	}

	/** The business app of a page: the parameter's app id, else the app of its form config. */
	public static String getBizAppId(FormShowParameter parameter) {
		if (parameter == null) {
			return null;
		}
		String appId = parameter.getAppId();
		if (appId != null && !appId.trim().isEmpty()) {
			return appId;
		}
		FormConfig config = parameter.getFormConfig();
		return config == null ? null : config.getAppId();
	}
}
