// Stand-in for the platform's ExtendedEntityTypeByFlexPropResult: plain; only the members this project calls.
package kd.bos.entity;

import java.util.List;

import kd.bos.orm.query.QFilter;

/** A copy of an entity type extended with registered properties, and the filters they bring. */
public class ExtendedEntityTypeByFlexPropResult {

	private final EntityType cloneEntityType;
	private final List<QFilter> qFilters;

	public ExtendedEntityTypeByFlexPropResult(EntityType cloneEntityType, List<QFilter> qFilters) {
		this.cloneEntityType = cloneEntityType;
		this.qFilters = qFilters;
	}

	public EntityType getCloneEntityType() {
		return cloneEntityType;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}
}
