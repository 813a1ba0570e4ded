// Stand-in for the platform's ShowType: plain; only the members this project calls.
package kd.bos.form;

public enum ShowType {
	Default, Modal, NonModal, NewTabPage, MainNewTabPage, InCurrentForm, NewWindow, IFrame, NewBrowserPage,
	ReplaceHomePage;

	/** The client-side value of the show type: its ordinal. */
	public int getValue() {
		return ordinal();
	}
}
