// Stand-in for the platform's LogPrintUtil: plain; only the members this project calls.
package kd.bos.utils;

import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Writes security log entries to the log. */
public class LogPrintUtil {

	private static final Log log = LogFactory.getLog(LogPrintUtil.class);

	private LogPrintUtil() {
	}

	public static void writeLog(SecurityTypeEnum type, AppLogInfo info) {
		log.warn("security {}: {}", type, info);
	}
}
