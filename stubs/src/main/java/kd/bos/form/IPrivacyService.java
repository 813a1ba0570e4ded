// Stand-in for the platform's IPrivacyService: plain; only the members this project calls.
package kd.bos.form;

import kd.bos.privacy.DesensitizeField;

public interface IPrivacyService {
	void setDesensitizeField(String fieldKey, DesensitizeField desensitizeField);
}
