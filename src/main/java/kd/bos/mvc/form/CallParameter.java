package kd.bos.mvc.form;

import java.io.Serializable;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.form.ICallParameter;

/**
 * 控件方法调用参数：控件标识（key）、方法名（methodname）、参数（args），复数分录的行号（pr）
 *
 * Sent to the client inside "InvokeControlMethod" actions, serialised under the names key,
 * methodname, args and pr, the same as the hand-built call maps of FormView and
 * CtsyControllerService.
 */
public class CallParameter implements ICallParameter, Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String methodname;

	private Object[] args;

	private Integer pr;

	/**
	 * The JSONField names, not the accessor names, set the JSON keys. They must stay key,
	 * methodname, args and pr to match the hand-built call maps.
	 */
	@JSONField(name = "key")
	public String getkey() {
		return key;
	}

	@JSONField(name = "key")
	public void setkey(String key) {
		this.key = key;
	}

	@JSONField(name = "methodname")
	public String getmethodname() {
		return methodname;
	}

	@JSONField(name = "methodname")
	public void setmethodname(String methodname) {
		this.methodname = methodname;
	}

	@JSONField(name = "args")
	public Object[] getargs() {
		return args;
	}

	@JSONField(name = "args")
	public void setargs(Object[] args) {
		this.args = args;
	}

	@JSONField(name = "pr")
	public Integer getPr() {
		return pr;
	}

	@JSONField(name = "pr")
	public void setPr(Integer pr) {
		this.pr = pr;
	}
}
