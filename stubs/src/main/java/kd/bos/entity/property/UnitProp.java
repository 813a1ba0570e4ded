// Stand-in for the platform's UnitProp: plain; only the members this project calls.
package kd.bos.entity.property;

/** A reference to a measure unit; materielField names the material field it follows. */
public class UnitProp extends BasedataProp {
	private static final long serialVersionUID = 1L;

	private String materielField;
	private boolean followUnitToChange;

	public UnitProp() {
		setBaseEntityId("bd_measureunits");
	}

	public String getMaterielField() {
		return materielField;
	}

	public boolean isFollowUnitToChange() {
		return followUnitToChange;
	}
}
