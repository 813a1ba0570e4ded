// Stand-in for the platform's ICloseCallBack: plain; only the members this project calls.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {
	void closedCallBack(ClosedCallBackEvent e);
}
