// Stand-in for the platform's StyleCss: plain; only the members this project calls.
package kd.bos.form;

public class StyleCss {
	private String width;
	private String height;

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
