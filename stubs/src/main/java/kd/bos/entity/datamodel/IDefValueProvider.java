// Stand-in for the platform's IDefValueProvider: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.OrgProp;

/** Supplies default values of fields for new data and new rows. */
public interface IDefValueProvider {

	/** The default value of a field; null when it has none. */
	Object getDefValue(IFieldHandle field);

	/** A structured default of a field; null when getDefValue decides. */
	FieldDefValue getDefValue2(IFieldHandle field);

	/** The default of an org field after another org field changed; null when none. */
	Object getOrgDefValue(IDataModel model, OrgProp fieldProp, ChangeData changeData);

	String getAppId(IDataModel model);
}
