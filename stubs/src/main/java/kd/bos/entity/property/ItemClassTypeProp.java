// Stand-in for the platform's ItemClassTypeProp: plain; only the members this project calls.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Chooses the entity type of an ItemClassProp: combo value -> entity id (itemTypes). */
public class ItemClassTypeProp extends ComboProp {
	private static final long serialVersionUID = 1L;

	private List<String> baseEntityIds = new ArrayList<>();
	private Map<String, String> itemTypes = new LinkedHashMap<>();

	public List<String> getBaseEntityIds() {
		return baseEntityIds;
	}

	public Map<String, String> getItemTypes() {
		return itemTypes;
	}

	public void setBaseEntityIds(List<String> baseEntityIds) {
		this.baseEntityIds = baseEntityIds == null ? new ArrayList<>() : baseEntityIds;
	}
}
