// Stand-in for the platform's BillListGetEntityTypeEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.EntityType;

/** Raised when a list resolves its entity type; the type to use is the original one. */
public class BillListGetEntityTypeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final EntityType originalEntityType;
	private EntityType newEntityType;

	public BillListGetEntityTypeEvent(Object source, EntityType originalEntityType) {
		super(source);
		this.originalEntityType = originalEntityType;
		this.newEntityType = originalEntityType;
	}

	public EntityType getNewEntityType() {
		return newEntityType;
	}
}
