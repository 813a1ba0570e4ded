// Stand-in for the platform's UnitConvertHelper: plain; only the members this project calls.
package kd.bos.servicehelper;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.UnitProp;

/** Quantity conversion between measuring units. */
public class UnitConvertHelper {

	private UnitConvertHelper() {
	}

	/** Converting needs unit conversion rates, and none are configured: quantities are left as they are. */
	public static void convertQtyByNewUnit(IDataModel model, UnitProp unitProp, Long newUnitId, Long oldUnitId, int rowIndex,
			StringBuilder errMsg) {
		// no conversion rates
	}
}
