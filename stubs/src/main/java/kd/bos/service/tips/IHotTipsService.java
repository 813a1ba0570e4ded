// Stand-in for the platform's IHotTipsService: plain; only the members this project calls.
package kd.bos.service.tips;

import java.util.List;

/** Hot tips shown on pages. */
public interface IHotTipsService {
	boolean enableHotTips();

	List<Object> getHotTips(String pageId);
}
