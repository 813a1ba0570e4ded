// Stand-in for the platform's LogFactory: plain; only the members this project calls.
package kd.bos.logging;

import org.apache.log4j.Logger;

public class LogFactory {

	private LogFactory() {
	}

	public static Log getLog(Class<?> type) {
		return new Log(Logger.getLogger(type));
	}

	public static Log getLog(String name) {
		return new Log(Logger.getLogger(name));
	}
}
