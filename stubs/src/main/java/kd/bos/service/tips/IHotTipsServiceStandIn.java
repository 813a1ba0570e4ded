// Stand-in for the platform's IHotTipsServiceStandIn: plain; only the members this project calls.
package kd.bos.service.tips;

import java.util.ArrayList;
import java.util.List;

/** Hot tips are switched off; there are none. */
public class IHotTipsServiceStandIn implements IHotTipsService {

	@Override
	public boolean enableHotTips() {
		return false;
	}

	@Override
	public List<Object> getHotTips(String pageId) {
		return new ArrayList<>();
	}
}
