// Stand-in for the platform's NumberPrecision: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.entity.format.FormatObject;

/** A number with the precision and sign used to show it. */
public class NumberPrecision implements Serializable {

	private static final long serialVersionUID = 1L;

	private int precision;
	private String sign;
	private boolean showSign;
	private BigDecimal result;
	private FormatObject formatObject;

	public NumberPrecision() {
	}

	public NumberPrecision(BigDecimal result) {
		this.result = result;
		if (result != null) {
			this.precision = Math.max(result.scale(), 0);
		}
	}

	public NumberPrecision(int precision, String sign, boolean showSign, BigDecimal result) {
		this.precision = precision;
		this.sign = sign;
		this.showSign = showSign;
		this.result = result;
	}

	public NumberPrecision(int precision, String sign, boolean showSign, BigDecimal result, FormatObject formatObject) {
		this(precision, sign, showSign, result);
		this.formatObject = formatObject;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public boolean isShowSign() {
		return showSign;
	}

	public void setShowSign(boolean showSign) {
		this.showSign = showSign;
	}

	public BigDecimal getResult() {
		return result;
	}

	public void setResult(BigDecimal result) {
		this.result = result;
	}

	public FormatObject getFormatObject() {
		return formatObject;
	}

	public void setFormatObject(FormatObject formatObject) {
		this.formatObject = formatObject;
	}
}
