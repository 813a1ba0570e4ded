// Stand-in for the platform's MultiLangEnumBridge: plain; only the members this project calls.
package kd.bos.dataentity.resource.promptenum;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/** A resource text named by its default text, resource id and project. */
public class MultiLangEnumBridge implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String description;
	private final String resourceID;
	private final String systemType;

	public MultiLangEnumBridge(String description, String resourceID, String systemType) {
		this.description = description;
		this.resourceID = resourceID;
		this.systemType = systemType;
	}

	public String loadKDString() {
		return ResManager.loadKDString(description, resourceID, systemType);
	}

	@Override
	public String toString() {
		return loadKDString();
	}
}
