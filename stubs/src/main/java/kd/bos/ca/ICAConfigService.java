// Stand-in for the platform's ICAConfigService: plain; only the members this project calls.
package kd.bos.ca;

import java.util.Map;

/** The certificate authority (CA) configuration. */
public interface ICAConfigService {
	Map<String, Object> getCaConfig();
}
