// Stand-in for the platform's DecimalProp: plain; only the members this project calls.
package kd.bos.entity.property;

/** A decimal field; controlPropName names the field (currency, unit) that rules its precision. */
public class DecimalProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	private int scale;
	private int precision;
	private String controlPropName;

	public DecimalProp() {
		setPropertyType(java.math.BigDecimal.class);
		setDbType(java.sql.Types.DECIMAL);
		setDefaultValue(java.math.BigDecimal.ZERO);
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getControlPropName() {
		return controlPropName;
	}

	public void setControlPropName(String controlPropName) {
		this.controlPropName = controlPropName;
	}
}
