// Stand-in for the platform's FormService: plain; only the members this project calls.
package kd.bos.mservice.form;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormShowParameter;

/** The form service of an app: the project's own class implements it; the dispatch by name reaches it. */
public interface FormService {
	Map<String, Object> createConfig(FormShowParameter showParameter);

	List<Object> closeCallBack(CloseCallBackWraper closeCallBackWraper);

	void postChildFormStates(String pageId, List<Map<String, Object>> postDatas);

	void releaseRootPage(String rootPageId, boolean includeChildPages);

	void sessionEnd(String sessionId);
}
