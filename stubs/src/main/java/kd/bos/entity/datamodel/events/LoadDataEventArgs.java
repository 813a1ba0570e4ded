// Stand-in for the platform's LoadDataEventArgs: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/** Asks listeners for the data of a primary key. */
public class LoadDataEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object pkValue;
	private DynamicObject dataEntity;

	public LoadDataEventArgs(Object source, Object pkValue) {
		super(source);
		this.pkValue = pkValue;
	}

	public Object getPkValue() {
		return pkValue;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}
}
