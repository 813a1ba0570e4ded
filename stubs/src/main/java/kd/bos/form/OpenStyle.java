// Stand-in for the platform's OpenStyle: plain; only the members this project calls.
package kd.bos.form;

/** How a form is opened on the client. */
public class OpenStyle {
	private ShowType showType = ShowType.Default;
	private String targetKey;
	private StyleCss inlineStyleCss;

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	/** The show type the client acts on: the current show type. */
	public ShowType getClientShowType() {
		return showType;
	}

	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}

	public void setInlineStyleCss(StyleCss inlineStyleCss) {
		this.inlineStyleCss = inlineStyleCss;
	}
}
