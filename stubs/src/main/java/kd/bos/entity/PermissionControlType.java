// Stand-in for the platform's PermissionControlType: plain; only the members this project calls.
package kd.bos.entity;

import java.io.Serializable;

/** How an entity's data permission is controlled. */
public class PermissionControlType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dimension;
	private String dataDimensionField;
	private String dataAssistDimensionField;
	private boolean controlFunction;
	private boolean anonymousUserControl;

	public String getDimension() {
		return dimension;
	}

	public String getDataDimensionField() {
		return dataDimensionField;
	}

	public String getDataAssistDimensionField() {
		return dataAssistDimensionField;
	}

	public boolean isControlFunction() {
		return controlFunction;
	}

	public boolean isAnonymousUserControl() {
		return anonymousUserControl;
	}
}
