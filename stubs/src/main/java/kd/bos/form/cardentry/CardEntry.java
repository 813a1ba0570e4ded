// Stand-in for the platform's CardEntry: plain; only the members this project calls.
package kd.bos.form.cardentry;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.EntryGrid;

/** An entry shown as cards (mobile). */
public class CardEntry extends EntryGrid {

	/** Shows or hides child controls of the cards of a row (-1: all rows). */
	public void setChildVisible(boolean visible, int row, String... keys) {
		IClientViewProxy proxy = getView() == null ? null : getView().getService(IClientViewProxy.class);
		if (proxy != null) {
			proxy.invokeControlMethod(getKey(), "setChildVisible", visible, row, keys);
		}
	}
}
