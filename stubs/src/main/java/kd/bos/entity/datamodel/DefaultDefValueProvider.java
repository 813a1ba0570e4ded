// Stand-in for the platform's DefaultDefValueProvider: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.OrgProp;

/** The defaults a field describes itself; no org delegation. */
public class DefaultDefValueProvider implements IDefValueProvider {

	/** None beyond the property's own default (which a new data entity already shows). */
	@Override
	public Object getDefValue(IFieldHandle field) {
		return null;
	}

	@Override
	public FieldDefValue getDefValue2(IFieldHandle field) {
		return null;
	}

	@Override
	public Object getOrgDefValue(IDataModel model, OrgProp fieldProp, ChangeData changeData) {
		return null;
	}

	/** The app of the current request ("CUR_APP_ID" context variable), else the entity's app. */
	@Override
	public String getAppId(IDataModel model) {
		Object appId = model.getContextVariable("CUR_APP_ID");
		if (appId instanceof String && !((String) appId).isEmpty()) {
			return (String) appId;
		}
		return model.getDataEntityType() == null ? null : model.getDataEntityType().getAppId();
	}
}
