// Stand-in for the platform's HasPermOrgResult: plain; only the members this project calls.
package kd.bos.permission.api;

import java.util.List;

/** The organisations a user holds a permission in, along one dimension. */
public class HasPermOrgResult {

	private final boolean allOrgPerm;
	private final List<Long> hasPermOrgs;

	public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
		this.allOrgPerm = allOrgPerm;
		this.hasPermOrgs = hasPermOrgs;
	}

	public boolean hasAllOrgPerm() {
		return allOrgPerm;
	}

	public List<Long> getHasPermOrgs() {
		return hasPermOrgs;
	}
}
