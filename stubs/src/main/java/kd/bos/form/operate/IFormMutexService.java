// Stand-in for the platform's IFormMutexService: plain; only the members this project calls.
package kd.bos.form.operate;

import java.util.List;

public interface IFormMutexService {
	MutexResult require(String entityNum, Object pkId, String opKey, boolean isStrict);

	MutexResult releaseMutex();

	String getMutexGroupId(String entityNum, String opKey);

	IntentMutexResult requireIntent(String entityNum, Object pkId);

	IntentMutexResult releaseIntent(String intentKey);

	MutexResult destoryLockingPage(String entityNum, Object pkId, String opKey, boolean ignoreActiveState,
			List<String> ignorePageIds);

	MutexResult destoryLockingPage(String entityNum, Object pkId, String opKey, boolean ignoreActiveState);
}
