// Stand-in for the platform's ExRateConfigUtil: plain; only the members this project calls.
package kd.bos.form.field;

import kd.bos.form.IFormView;

/** Sends the exchange-rate display settings to the client. */
public class ExRateConfigUtil {

	private ExRateConfigUtil() {
	}

	/** No-op: the exchange-rate settings are a platform parameter nothing in this project reads back; there is nothing to send. */
	public static void sendExRateConfigAction(IFormView view) {
	}
}
