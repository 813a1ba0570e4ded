// Stand-in for the platform's ListColumnCompareServiceHelper: plain; only the members this project calls.
package kd.bos.list;

import kd.bos.form.FormShowParameter;
import kd.bos.list.service.ListFormShowParameterIn;
import kd.bos.list.service.PackageDataServiceIn;
import kd.bos.list.service.PackageDataServiceResults;

/**
 * Reaches the column services of special list columns (forms opened from a column, values filled into
 * a page). No column service stands in here: the callers then use their own fallback (voucher trace,
 * voucher-number fill).
 */
public final class ListColumnCompareServiceHelper {

	private ListColumnCompareServiceHelper() {
	}

	/** The form a column service opens for the clicked cell; null when no column service answers. */
	public static FormShowParameter getFormShowParameter(ListFormShowParameterIn in) {
		return null;
	}

	/** The values a column service fills into a page; null when no column service answers. */
	public static PackageDataServiceResults packageData(PackageDataServiceIn in) {
		return null;
	}
}
