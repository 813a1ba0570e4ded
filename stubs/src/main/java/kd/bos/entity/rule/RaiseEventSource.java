// Stand-in for the platform's RaiseEventSource: plain; only the members this project calls.
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

/** Why rules are raised: the event, the rows concerned, and the entity or the changed field. */
public class RaiseEventSource {

	private final RaiseEventType raiseEventType;
	private final List<RowDataEntity> dataEntities;
	private final IDataEntityType entityType;
	private final IDataEntityProperty property;

	public RaiseEventSource(RaiseEventType raiseEventType, List<RowDataEntity> dataEntities, IDataEntityType entityType) {
		this.raiseEventType = raiseEventType;
		this.dataEntities = dataEntities;
		this.entityType = entityType;
		this.property = null;
	}

	public RaiseEventSource(RaiseEventType raiseEventType, List<RowDataEntity> dataEntities, IDataEntityProperty property) {
		this.raiseEventType = raiseEventType;
		this.dataEntities = dataEntities;
		this.entityType = property == null ? null : property.getParent();
		this.property = property;
	}

	public RaiseEventType getRaiseEventType() {
		return raiseEventType;
	}

	public List<RowDataEntity> getDataEntities() {
		return dataEntities;
	}

	/** The entity of the rows (for a field change, the entity holding the field). */
	public IDataEntityType getEntityType() {
		return entityType;
	}

	/** The changed field; null unless the event is a field change. */
	public IDataEntityProperty getProperty() {
		return property;
	}
}
