// Stand-in for the platform's BasedataHelper: plain; only the members this project calls.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class BasedataHelper {

	private BasedataHelper() {
	}

	/** Creates the base-data control plugins from their class names. */
	public static List<IBasedataController> createPlugin(List<String> classNames) {
		List<IBasedataController> plugins = new ArrayList<>();
		if (classNames == null) {
			return plugins;
		}
		for (String className : classNames) {
			if (className == null || className.trim().isEmpty()) {
				continue;
			}
			try {
				plugins.add((IBasedataController) Class.forName(className.trim()).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new KDException(e, BosErrorCode.systemError, "cannot create plugin " + className);
			}
		}
		return plugins;
	}
}
