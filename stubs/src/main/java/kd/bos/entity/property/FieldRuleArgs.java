// Stand-in for the platform's FieldRuleArgs: plain; only the members this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.RaiseEventType;

/** Arguments for asking a field for its rules: entity key, property, event and bill status. */
public class FieldRuleArgs {
	private final String entityKey;
	private final IDataEntityProperty property;
	private final RaiseEventType raiseEventType;
	private final String billStatus;

	public FieldRuleArgs(String entityKey, IDataEntityProperty property, RaiseEventType raiseEventType, String billStatus) {
		this.entityKey = entityKey;
		this.property = property;
		this.raiseEventType = raiseEventType;
		this.billStatus = billStatus;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	public RaiseEventType getRaiseEventType() {
		return raiseEventType;
	}

	public String getBillStatus() {
		return billStatus;
	}
}
