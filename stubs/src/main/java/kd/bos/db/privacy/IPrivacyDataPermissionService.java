// Stand-in for the platform's IPrivacyDataPermissionService: plain; only the members this project calls.
package kd.bos.db.privacy;

import kd.bos.dataentity.entity.DynamicObject;

/** The masking strategy granted to the current user for a field ("PLAINTEXT" = may see the value). */
public interface IPrivacyDataPermissionService {

	String getDesensitizeStrategy(String entityNumber, String propName, String operateType, DynamicObject dataEntity);
}
