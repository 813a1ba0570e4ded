// Stand-in for the platform's FormulaProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class FormulaProp extends FieldProp {
	private static final long serialVersionUID = 1L;

	private String formula;

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}
}
