// Stand-in for the platform's CheckFilterPermissionResult: plain; only the members this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

/** Whether the user may read every field used in a list filter, and the fields he may not. */
public class CheckFilterPermissionResult {
	private final List<String> hasNotFieldPermissionFields;

	public CheckFilterPermissionResult(List<String> hasNotFieldPermissionFields) {
		this.hasNotFieldPermissionFields = hasNotFieldPermissionFields == null ? new ArrayList<>()
				: hasNotFieldPermissionFields;
	}

	public boolean isHasFieldPermission() {
		return hasNotFieldPermissionFields.isEmpty();
	}

	public List<String> getHasNotFieldPermissionFields() {
		return hasNotFieldPermissionFields;
	}
}
