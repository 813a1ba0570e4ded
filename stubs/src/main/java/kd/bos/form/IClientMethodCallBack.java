// Stand-in for the platform's IClientMethodCallBack: plain; only the members this project calls.
package kd.bos.form;

/** Hears the client's answer to a client method call (a plugin named by a ClientCallbackListener). */
public interface IClientMethodCallBack {

	void clientMethodCallBack(String callBackId, ClientMethodResult result);
}
