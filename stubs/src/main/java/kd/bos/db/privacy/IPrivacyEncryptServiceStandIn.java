// Stand-in for the platform's IPrivacyEncryptServiceStandIn: plain; only the members this project calls.
package kd.bos.db.privacy;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

/** Masked fields are those the host registered with {@link #registerDesensitizeField}. */
public class IPrivacyEncryptServiceStandIn implements IPrivacyEncryptService {
	private static final Set<String> FIELDS = ConcurrentHashMap.newKeySet();

	public static void registerDesensitizeField(String entityNumber, String propName) {
		FIELDS.add(entityNumber + "." + propName);
	}

	@Override
	public boolean isDesensitizeField(String entityNumber, String propName) {
		return FIELDS.contains(entityNumber + "." + propName);
	}

	@Override
	public boolean isDesensitizeField(String entityNumber, String propName, String localeId, DynamicObject dataEntity) {
		return isDesensitizeField(entityNumber, propName);
	}
}
