// Stand-in for the platform's EntityMetadataCache: plain; only the members this project calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.property.org.OrgRelationConfig;

/** Entity metadata by entity number, as registered by the host. */
public class EntityMetadataCache {

	private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

	private EntityMetadataCache() {
	}

	/** Registers (or replaces) an entity under its name. */
	public static void register(MainEntityType entityType) {
		TYPES.put(entityType.getName(), entityType);
	}

	/** The registered entity (MainEntityType.Empty for its name); null when none is registered under the number. */
	public static MainEntityType getDataEntityType(String entityNumber) {
		if (entityNumber == null) {
			return null;
		}
		MainEntityType type = TYPES.get(entityNumber);
		return type == null && entityNumber.equals(MainEntityType.Empty.getName()) ? MainEntityType.Empty : type;
	}

	/** Entities are registered under one key, so the id is the number. */
	public static MainEntityType getDataEntityTypeById(String entityId) {
		return getDataEntityType(entityId);
	}

	public static PermissionControlType getPermissionControlType(String entityNumber) {
		MainEntityType type = getDataEntityType(entityNumber);
		return type == null ? null : type.getPermissionControlType();
	}

	/** Fields enabled per bill status of the entity; empty when none. */
	public static Map<String, List<String>> getEnabledControlsMap(String entityNumber) {
		MainEntityType type = getDataEntityType(entityNumber);
		return type == null || type.getEnabledControlsMap() == null ? new HashMap<>() : type.getEnabledControlsMap();
	}

	/** Delegation relations of the entity's org fields; null when the entity is unknown. */
	public static Map<String, OrgRelationConfig> getPrincipalRelation(String entityNumber) {
		MainEntityType type = getDataEntityType(entityNumber);
		return type == null ? null : type.getPrincipalRelation();
	}

	/** The entity's operations ("key", "type", ...); empty when none. */
	public static List<Map<String, Object>> getDataEntityOperate(String entityNumber) {
		MainEntityType type = getDataEntityType(entityNumber);
		return type == null || type.getOperations() == null ? new ArrayList<>() : type.getOperations();
	}
}
