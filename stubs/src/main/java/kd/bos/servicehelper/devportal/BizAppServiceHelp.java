// Stand-in for the platform's BizAppServiceHelp: plain; only the members this project calls.
package kd.bos.servicehelper.devportal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Business apps of forms: the host tells which app a form (or an app number) belongs to. */
public class BizAppServiceHelp {

	private static final Map<String, String> APP_OF_FORM = new ConcurrentHashMap<>();

	private BizAppServiceHelp() {
	}

	/** Records the business app id of a form number (or of an app number). */
	public static void register(String formOrAppNumber, String appId) {
		APP_OF_FORM.put(formOrAppNumber, appId);
	}

	/** The business app id of the form (null when unknown). */
	public static String getAppIdByFormNum(String formNumber) {
		return formNumber == null ? null : APP_OF_FORM.get(formNumber);
	}

	/** The id of the app with this number (null when unknown). */
	public static String getAppIdByAppNumber(String appNumber) {
		return appNumber == null ? null : APP_OF_FORM.get(appNumber);
	}
}
