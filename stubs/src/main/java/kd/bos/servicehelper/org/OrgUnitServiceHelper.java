// Stand-in for the platform's OrgUnitServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.org;

import kd.bos.org.model.OrgRelationParam;

/** Organisation relations: none are configured. */
public class OrgUnitServiceHelper {

	private OrgUnitServiceHelper() {
	}

	/** The related organisation for a form's default value: none (0). */
	public static long getOrgForFormDefValue(OrgRelationParam param) {
		return 0L;
	}
}
