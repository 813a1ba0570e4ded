// Stand-in for the platform's FieldTip: plain; only the members this project calls.
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

/** A tip shown at a field. */
public class FieldTip {

	public enum FieldTipsLevel {
		Info
	}

	public enum FieldTipsTypes {
		others
	}

	private String fieldKey;
	private FieldTipsLevel level;
	private FieldTipsTypes tipsType;
	private boolean success;
	private String tip;
	private DeleteRule deleteRule;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public FieldTipsLevel getLevel() {
		return level;
	}

	public void setLevel(FieldTipsLevel level) {
		this.level = level;
	}

	public FieldTipsTypes getTipsType() {
		return tipsType;
	}

	public void setTipsType(FieldTipsTypes tipsType) {
		this.tipsType = tipsType;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public DeleteRule getDeleteRule() {
		return deleteRule;
	}

	public void setDeleteRule(DeleteRule deleteRule) {
		this.deleteRule = deleteRule;
	}
}
