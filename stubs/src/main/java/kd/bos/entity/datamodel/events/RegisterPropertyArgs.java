// Stand-in for the platform's RegisterPropertyArgs: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

/**
 * What a register-property listener gets: the entity type to extend and the selected fields; it
 * answers with the dimension property it registered and the filter that goes with it.
 */
public class RegisterPropertyArgs {

	private final EntityType entityType;
	private final List<String> selectFields;
	private String dimensionPropName;
	private QFilter qFilter;

	public RegisterPropertyArgs(EntityType entityType, List<String> selectFields) {
		this.entityType = entityType;
		this.selectFields = selectFields;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public String getDimensionPropName() {
		return dimensionPropName;
	}

	public QFilter getQFilter() {
		return qFilter;
	}
}
