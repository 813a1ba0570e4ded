// Stand-in for the platform's IParameterHelperService: plain; only the members this project calls.
package kd.bos.param.service;

/** Helps the parameter services. */
public interface IParameterHelperService {
	long getParamRootOrgId();
}
