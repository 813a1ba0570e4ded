// Stand-in for the platform's ImportDataEventArgs: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/** Data imported into a model. */
public class ImportDataEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final DynamicObject dataEntity;

	public ImportDataEventArgs(Object source, DynamicObject dataEntity) {
		super(source);
		this.dataEntity = dataEntity;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}
}
