package kd.bos.mvc.form;

import java.util.ArrayList;

/**
 * 控件方法调用参数集合
 *
 * ClientViewProxy.addAction with a callback id copies such a collection into a new list with the
 * callback first, leaving the collection itself unchanged.
 */
public class CallParameterCollection extends ArrayList<CallParameter> {

	/**
	 * Only a serial id; the class adds no state or behaviour to the list.
	 */
	private static final long serialVersionUID = 1L;

}
