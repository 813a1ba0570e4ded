// Stand-in for the platform's CAConfigServiceImpl: plain; only the members this project calls.
package kd.bos.ca;

import java.util.HashMap;
import java.util.Map;

/** No certificate authority is configured: the configuration is empty. */
public class CAConfigServiceImpl implements ICAConfigService {

	@Override
	public Map<String, Object> getCaConfig() {
		return new HashMap<>();
	}
}
