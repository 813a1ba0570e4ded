// Stand-in for the platform's QingView: plain; only the members this project calls.
package kd.bos.list;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;

/** The analysis view attached to a list; its items are extra list columns. */
public class QingView extends Container {
	private BillList parent;
	private boolean visible = true;

	public QingView() {
	}

	public QingView(String key) {
		super(key);
	}

	public BillList getParent() {
		return parent;
	}

	public void setParent(BillList parent) {
		this.parent = parent;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Asks the client to reload the view. */
	public void refresh() {
		IClientViewProxy proxy = getClientViewProxy();
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "refresh");
		}
	}
}
