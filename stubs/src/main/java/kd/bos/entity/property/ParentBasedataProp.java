// Stand-in for the platform's ParentBasedataProp: plain; only the members this project calls.
package kd.bos.entity.property;

public class ParentBasedataProp extends GroupProp {
	private static final long serialVersionUID = 1L;

	private boolean showTreeNow;
	private String longNumberDLM = ".";

	public boolean isShowTreeNow() {
		return showTreeNow;
	}

	public String getLongNumberDLM() {
		return longNumberDLM;
	}
}
