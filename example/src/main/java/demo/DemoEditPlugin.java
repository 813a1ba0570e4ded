/*
 * Shows every callback the page sends the plugin (client callbacks, custom events, timer ticks,
 * closed child pages, confirm boxes and client method results) as a tip notification naming the
 * event and its data. setView must run before any callback, because each handler reaches the page
 * only through tip and the stored view.
 */
package demo;

import kd.bos.form.ClientMethodResult;
import kd.bos.form.IClientMethodCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.TimerElapsedArgs;
import kd.bos.form.plugin.IFormPlugin;

/** The plugin of demo_edit: answers each client event that reaches it with a tip naming the event and its data. */
public class DemoEditPlugin implements IFormPlugin, IConfirmCallBack, IClientMethodCallBack {

	/**
	 * Null until setView runs, so a callback before it fails inside tip.
	 */
	private IFormView view;

	@Override
	public void setView(IFormView view) {
		this.view = view;
	}

	@Override
	public void clientCallBack(ClientCallBackEvent e) {
		tip("clientCallBack " + e.getName() + " " + e.getParameter());
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		tip("customEvent " + e.getKey() + " " + e.getEventName() + " " + e.getEventArgs());
	}

	@Override
	public void timerElapsed(TimerElapsedArgs e) {
		// The timer arguments are not read; the tip carries only the page id.
		tip("timerElapsed " + view.getPageId());
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		tip("closedCallBack " + e.getActionId() + " " + e.getReturnData());
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		tip("confirmCallBack " + e.getCallBackId() + " " + e.getResult() + " " + e.getCustomVaule());
	}

	@Override
	public void clientMethodCallBack(String callBackId, ClientMethodResult result) {
		// result is dereferenced, so a null result throws before any tip is shown.
		tip("clientMethodCallBack " + callBackId + " " + result.isSuccess() + " " + result.getResult());
	}

	private void tip(String message) {
		view.showTipNotification(message);
	}
}
