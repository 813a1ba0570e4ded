// Stand-in for the platform's IPrivacyEncryptService: plain; only the members this project calls.
package kd.bos.db.privacy;

import kd.bos.dataentity.entity.DynamicObject;

/** Tells which fields of an entity are shown masked (desensitized). */
public interface IPrivacyEncryptService {

	boolean isDesensitizeField(String entityNumber, String propName);

	boolean isDesensitizeField(String entityNumber, String propName, String localeId, DynamicObject dataEntity);
}
