// Stand-in for the platform's Log: plain; only the members this project calls.
package kd.bos.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** A logger over log4j; messages use "{}" placeholders, a trailing Throwable argument is logged as the cause. */
public class Log {

	private final Logger logger;

	public Log(Logger logger) {
		this.logger = logger;
	}

	public void debug(String msg, Object... args) {
		write(Level.DEBUG, msg, args);
	}

	public void info(String msg, Object... args) {
		write(Level.INFO, msg, args);
	}

	public void info(String msg, Throwable t) {
		logger.log(Level.INFO, msg, t);
	}

	public void warn(String msg, Object... args) {
		write(Level.WARN, msg, args);
	}

	public void warn(String msg, Throwable t) {
		logger.log(Level.WARN, msg, t);
	}

	public void warn(Throwable t) {
		logger.log(Level.WARN, String.valueOf(t), t);
	}

	public void error(String msg, Object... args) {
		write(Level.ERROR, msg, args);
	}

	public void error(String msg, Throwable t) {
		logger.log(Level.ERROR, msg, t);
	}

	public void error(Throwable t) {
		logger.log(Level.ERROR, String.valueOf(t), t);
	}

	private void write(Level level, String msg, Object[] args) {
		if (!logger.isEnabledFor(level)) {
			return;
		}
		Throwable cause = null;
		int n = args == null ? 0 : args.length;
		if (n > 0 && args[n - 1] instanceof Throwable) {
			cause = (Throwable) args[n - 1];
		}
		logger.log(level, format(msg, args), cause);
	}

	static String format(String msg, Object[] args) {
		if (msg == null || args == null || args.length == 0) {
			return msg;
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int i = 0;
		int at;
		while (i < args.length && (at = msg.indexOf("{}", from)) >= 0) {
			sb.append(msg, from, at).append(args[i++]);
			from = at + 2;
		}
		sb.append(msg.substring(from));
		return sb.toString();
	}
}
