// Stand-in for the platform's MainEntityType: plain; only the members this project calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.org.OrgRelationConfig;

/** The main entity of a form or bill, with its entries and entity-level settings. */
public class MainEntityType extends EntityType {

	private static final long serialVersionUID = 1L;

	/** The entity of a form that has no data entity. */
	public static final MainEntityType Empty = new MainEntityType("");

	private String appId;
	private String bizAppNumber;
	private String mainOrg;
	private String versionControl;
	private PermissionControlType permissionControlType;
	private Map<String, List<String>> enabledControlsMap = new HashMap<>();
	private List<Map<String, Object>> operations = new ArrayList<>();
	private Map<String, OrgRelationConfig> principalRelation = new HashMap<>();

	public MainEntityType() {
	}

	public MainEntityType(String name) {
		super(name);
	}

	/** This entity and all entries below it, by name. */
	public Map<String, EntityType> getAllEntities() {
		return collectEntities(this, new LinkedHashMap<>());
	}

	/** The fields (every property that is not an entry) of this entity and of all its entries, by name. */
	public Map<String, IDataEntityProperty> getAllFields() {
		Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
		for (EntityType entity : getAllEntities().values()) {
			for (IDataEntityProperty p : entity.getProperties()) {
				if (!isEntry(p)) {
					fields.putIfAbsent(p.getName(), p);
				}
			}
		}
		return fields;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** The number of the business application the entity belongs to. */
	public String getBizAppNumber() {
		return bizAppNumber;
	}

	/** The name of the main organisation field; null when there is none. */
	public String getMainOrg() {
		return mainOrg;
	}

	public void setMainOrg(String mainOrg) {
		this.mainOrg = mainOrg;
	}

	/** The name of the date field that selects name versions of basedata. */
	public String getVersionControl() {
		return versionControl;
	}

	public void setVersionControl(String versionControl) {
		this.versionControl = versionControl;
	}

	public PermissionControlType getPermissionControlType() {
		return permissionControlType;
	}

	public void setPermissionControlType(PermissionControlType permissionControlType) {
		this.permissionControlType = permissionControlType;
	}

	/** Fields enabled per bill status ("submit", "audit" -> field keys). */
	Map<String, List<String>> getEnabledControlsMap() {
		return enabledControlsMap;
	}

	/** The entity's operations, each a map with at least "key" and "type". */
	List<Map<String, Object>> getOperations() {
		return operations;
	}

	public void setOperations(List<Map<String, Object>> operations) {
		this.operations = operations;
	}

	/** Delegation relations of org fields (field name -> relation). */
	Map<String, OrgRelationConfig> getPrincipalRelation() {
		return principalRelation;
	}
}
