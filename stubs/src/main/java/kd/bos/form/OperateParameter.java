// Stand-in for the platform's OperateParameter: plain; only the members this project calls.
package kd.bos.form;

/** Where an operation call comes from (source control name and event). */
public class OperateParameter {
	private String sourceName;
	private Object sourceEvent;

	public OperateParameter() {
	}

	public OperateParameter(String sourceName, Object sourceEvent) {
		this.sourceName = sourceName;
		this.sourceEvent = sourceEvent;
	}

	public String getSourceName() {
		return sourceName;
	}

	public Object getSourceEvent() {
		return sourceEvent;
	}
}
