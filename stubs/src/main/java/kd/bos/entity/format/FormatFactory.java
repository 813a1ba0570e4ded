// Stand-in for the platform's FormatFactory: plain; only the members this project calls.
package kd.bos.entity.format;

import kd.bos.servicehelper.inte.InteServiceHelper;

public class FormatFactory {

	private FormatFactory() {
	}

	/** The user's format, as the user settings service keeps it (null when none). */
	public static FormatObject getFormat(long userId) {
		return InteServiceHelper.getUserFormat(userId);
	}
}
