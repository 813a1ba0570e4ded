// Stand-in for the platform's BaseDataCustomControllerEvent: plain; only the members this project calls.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

/** Asks basedata controllers for extra filters; they add them to getQfilters(). */
public class BaseDataCustomControllerEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final FormShowParameter formShowParameter;
	private final BasedataControllerSourceEnum sourceEnum;
	private final List<QFilter> qfilters = new ArrayList<>();

	public BaseDataCustomControllerEvent(Object source, FormShowParameter formShowParameter, BasedataControllerSourceEnum sourceEnum) {
		super(source);
		this.formShowParameter = formShowParameter;
		this.sourceEnum = sourceEnum;
	}

	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public List<QFilter> getQfilters() {
		return qfilters;
	}
}
