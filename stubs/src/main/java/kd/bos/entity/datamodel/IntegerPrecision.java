// Stand-in for the platform's IntegerPrecision: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;

import kd.bos.entity.format.FormatObject;

public class IntegerPrecision extends NumberPrecision {

	private static final long serialVersionUID = 1L;

	public IntegerPrecision() {
	}

	public IntegerPrecision(int precision, String sign, boolean showSign, BigDecimal result, FormatObject formatObject) {
		super(precision, sign, showSign, result, formatObject);
	}
}
