// Stand-in for the platform's TextProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	private boolean password;

	public TextProp() {
		setPropertyType(String.class);
		setDbType(java.sql.Types.VARCHAR);
	}

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}
}
