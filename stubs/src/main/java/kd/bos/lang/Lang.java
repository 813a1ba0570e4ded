// Stand-in for the platform's Lang: plain; only the members this project calls.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
	zh_CN, en_US, zh_TW;

	/** The language of the current request (zh_CN without one). */
	public static Lang get() {
		RequestContext rc = RequestContext.get();
		return rc == null ? zh_CN : rc.getLang();
	}
}
