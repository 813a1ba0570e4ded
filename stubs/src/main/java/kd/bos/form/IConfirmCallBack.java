// Stand-in for the platform's IConfirmCallBack: plain; only the members this project calls.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {
	void confirmCallBack(MessageBoxClosedEvent e);
}
