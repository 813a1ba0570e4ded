// Stand-in for the platform's FmtInfoUtils: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.UnitProp;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TimeService;

/**
 * Number and time-zone formats sent to the client, read from the currency, unit and organisation
 * records. The main currency's precisions come from the system properties
 * "maincurrency.amtprecision" and "maincurrency.priceprecision" (2 when unset); material precision
 * applies when the system property "materialprecision.enable" is true.
 */
public class FmtInfoUtils {

	private FmtInfoUtils() {
	}

	/** "ap" amount precision and "pp" price precision of the main currency. */
	public static Map<String, Object> getMainCurrencyFmt() {
		Map<String, Object> fmt = new HashMap<>();
		fmt.put("ap", Integer.getInteger("maincurrency.amtprecision", 2));
		fmt.put("pp", Integer.getInteger("maincurrency.priceprecision", 2));
		return fmt;
	}

	/** "ap", "pp" and "sign" of a currency record; the main currency's when there is none. */
	public static Map<String, Object> getCurrencyFmt(DynamicObject currency) {
		Map<String, Object> fmt = getMainCurrencyFmt();
		if (currency != null) {
			putIfPresent(fmt, "ap", currency, "amtprecision");
			putIfPresent(fmt, "pp", currency, "priceprecision");
			putIfPresent(fmt, "sign", currency, "sign");
		}
		return fmt;
	}

	/** "precision" of a unit record (empty when there is no unit). */
	public static Map<String, Object> getUnitFmt(UnitProp unitProp, DynamicObject unit, DynamicObject material) {
		Map<String, Object> fmt = new HashMap<>();
		if (unit != null) {
			putIfPresent(fmt, "precision", unit, "precision");
		}
		return fmt;
	}

	/** "timezone" and "today" of an organisation's time zone (empty when it has none). */
	public static Map<String, Object> getTimeZone(DynamicObject org) {
		Map<String, Object> info = new HashMap<>();
		Object pk = org == null ? null : org.getPkValue();
		if (pk instanceof Number) {
			InteTimeZone timeZone = InteTimeZone.getOrgTimeZone(((Number) pk).longValue());
			if (timeZone != null) {
				info.put("timezone", timeZone.getTimeZoneDesc());
				info.put("today", timeZone.format(new TimeService().now()));
			}
		}
		return info;
	}

	public static boolean applyMaterialPrecision() {
		return Boolean.getBoolean("materialprecision.enable");
	}

	public static boolean applyMaterialPrecision(IDataModel model) {
		return applyMaterialPrecision();
	}

	private static void putIfPresent(Map<String, Object> fmt, String key, DynamicObject obj, String field) {
		if (obj.containsProperty(field)) {
			Object value = obj.get(field);
			if (value != null) {
				fmt.put(key, value);
			}
		}
	}
}
