// Stand-in for the platform's FlexProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
	private static final long serialVersionUID = 1L;

	private int flexTypeId;
	private String basePropertyKey;

	public int getFlexTypeId() {
		return flexTypeId;
	}

	public void setFlexTypeId(int flexTypeId) {
		this.flexTypeId = flexTypeId;
	}

	public String getBasePropertyKey() {
		return basePropertyKey;
	}

	public void setBasePropertyKey(String basePropertyKey) {
		this.basePropertyKey = basePropertyKey;
	}
}
