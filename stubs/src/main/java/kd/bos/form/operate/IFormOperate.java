// Stand-in for the platform's IFormOperate: plain; only the members this project calls.
package kd.bos.form.operate;

import java.util.function.Consumer;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;

/** An operation that opens a form (a bill) from its view. */
public interface IFormOperate {
	void setViewBillFormId(String billFormId);

	void setCloseCallBack(CloseCallBack closeCallBack);

	void addBeforeShowBillListener(Consumer<FormShowParameter> listener);

	void setCancelShowBill(boolean cancel);
}
