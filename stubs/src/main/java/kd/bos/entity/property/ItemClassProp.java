// Stand-in for the platform's ItemClassProp: plain; only the members this project calls.
package kd.bos.entity.property;

/** A reference whose entity type is chosen by the ItemClassTypeProp named typePropName. */
public class ItemClassProp extends BasedataProp {
	private static final long serialVersionUID = 1L;

	private String typePropName;

	public String getTypePropName() {
		return typePropName;
	}

	public void setTypePropName(String typePropName) {
		this.typePropName = typePropName;
	}
}
