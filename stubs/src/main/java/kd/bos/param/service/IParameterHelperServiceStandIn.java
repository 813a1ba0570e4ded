// Stand-in for the platform's IParameterHelperServiceStandIn: plain; only the members this project calls.
package kd.bos.param.service;

/** There is no organisation tree behind the parameters: the root organisation id is 0. */
public class IParameterHelperServiceStandIn implements IParameterHelperService {

	@Override
	public long getParamRootOrgId() {
		return 0L;
	}
}
