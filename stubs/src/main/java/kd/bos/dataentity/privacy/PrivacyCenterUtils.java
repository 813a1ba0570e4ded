// Stand-in for the platform's PrivacyCenterUtils: plain; only the members this project calls.
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.db.privacy.IPrivacyEncryptService;
import kd.bos.db.privacy.PrivacyDataCenterManager;

/** Privacy tests on a property: masked fields per the privacy encrypt service, encrypted simple fields. */
public class PrivacyCenterUtils {

	public static boolean isDesensitizeField(IDataEntityProperty prop, String localeId, String operateType, DynamicObject dataEntity) {
		IPrivacyEncryptService service = PrivacyDataCenterManager.getEncryptService();
		if (prop == null || service == null) {
			return false;
		}
		return service.isDesensitizeField(entityNumberOf(prop), prop.getName(), localeId, dataEntity);
	}

	public static boolean isEncryptField(IDataEntityProperty prop) {
		return prop instanceof ISimpleProperty && ((ISimpleProperty) prop).isEncrypt();
	}

	/** The value masked: its text with every character replaced by '*'; null stays null. */
	public static Object getDesensitizeValue(IDataEntityProperty prop, String localeId, String operateType, DynamicObject dataEntity, Object value) {
		if (value == null) {
			return null;
		}
		Object shown = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
		return "*".repeat(String.valueOf(shown).length());
	}

	/** The name of the main type holding the property. */
	static String entityNumberOf(IDataEntityProperty prop) {
		IDataEntityType type = prop.getParent();
		while (type != null && type.getParent() != null) {
			type = type.getParent();
		}
		return type == null ? null : type.getName();
	}
}
