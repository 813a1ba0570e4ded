// Stand-in for the platform's MulBdPermUtil: plain; only the members this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/** Keeps the rows of a multi-basedata pick the user is authorized to, in the page cache of the view. */
public final class MulBdPermUtil {
	private static final String SUFFIX = "_authorizeddata";

	private MulBdPermUtil() {
	}

	public static void setAuthorizedData(IFormView view, String controlKey, List<Object> pks) {
		IPageCache pageCache = view.getService(IPageCache.class);
		if (pageCache != null) {
			pageCache.put(controlKey + SUFFIX, SerializationUtils.toJsonString(pks == null ? new ArrayList<>() : pks));
		}
	}
}
