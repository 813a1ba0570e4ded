// Stand-in for the platform's DifferentialControlInfo: plain; only the members this project calls.
package kd.bos.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** How a bill type changes one field: must-input, and visible / locked per bill status (null = unchanged). */
public class DifferentialControlInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldKey;
	private Boolean mustInput;
	private final Map<String, Boolean> visibleByStatus = new HashMap<>();
	private final Map<String, Boolean> lockByStatus = new HashMap<>();

	public DifferentialControlInfo() {
	}

	public DifferentialControlInfo(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public Boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(Boolean mustInput) {
		this.mustInput = mustInput;
	}

	public Boolean isVisible(String billStatus) {
		return visibleByStatus.get(billStatus);
	}

	public void setVisible(String billStatus, Boolean visible) {
		visibleByStatus.put(billStatus, visible);
	}

	public Boolean isLock(String billStatus) {
		return lockByStatus.get(billStatus);
	}

	public void setLock(String billStatus, Boolean lock) {
		lockByStatus.put(billStatus, lock);
	}

	/** The visibility per bill status, as sent to the client. */
	public Map<String, Boolean> getVisibleValueInner() {
		return new HashMap<>(visibleByStatus);
	}

	/** The lock per bill status, as sent to the client. */
	public Map<String, Boolean> getLockValue() {
		return new HashMap<>(lockByStatus);
	}
}
