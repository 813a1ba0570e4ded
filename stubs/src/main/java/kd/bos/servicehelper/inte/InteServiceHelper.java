// Stand-in for the platform's InteServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.inte;

import kd.bos.entity.format.FormatObject;

/** Users' number and date formats: none are set, so the default formats apply. */
public class InteServiceHelper {

	private InteServiceHelper() {
	}

	public static FormatObject getUserFormat(long userId) {
		return null;
	}
}
