// Stand-in for the platform's SummaryResult: plain; only the members this project calls.
package kd.bos.entity.list;

import java.io.Serializable;

import kd.bos.entity.datamodel.NumberPrecision;

/** One total of a list column: field name, the number with its precision, and the summary kind. */
public class SummaryResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fieldName;
	private NumberPrecision numberPrecision;
	private int summary;

	public SummaryResult() {
	}

	public SummaryResult(String fieldName, NumberPrecision numberPrecision, int summary) {
		this.fieldName = fieldName;
		this.numberPrecision = numberPrecision;
		this.summary = summary;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public NumberPrecision getNumberPrecision() {
		return numberPrecision;
	}

	public void setNumberPrecision(NumberPrecision numberPrecision) {
		this.numberPrecision = numberPrecision;
	}

	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}
}
