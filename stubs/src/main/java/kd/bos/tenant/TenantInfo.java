// Stand-in for the platform's TenantInfo: plain; only the members this project calls.
package kd.bos.tenant;

/** A tenant. */
public class TenantInfo {

	private String id;
	private String name;
	private String instanceNumber;
	private boolean joinImprovement;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInstanceNumber() {
		return instanceNumber;
	}

	public boolean isJoinImprovement() {
		return joinImprovement;
	}
}
