// Stand-in for the platform's EmbedSubEntryViewProxy: plain; only the members this project calls.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

/** The parent row ("pr") per embedded sub-entry grid key that client calls on that grid refer to; none is recorded here. */
public class EmbedSubEntryViewProxy extends ControlViewProxy {
	private final IClientViewProxy clientViewProxy;
	private final IFormView view;
	private final Map<String, Integer> currentEntryPrs = new HashMap<>();

	public EmbedSubEntryViewProxy(IClientViewProxy clientViewProxy, IFormView view) {
		this.clientViewProxy = clientViewProxy;
		this.view = view;
	}

	public IClientViewProxy getClientViewProxy() {
		return clientViewProxy;
	}

	public IFormView getView() {
		return view;
	}

	/** The parent row recorded for the grid key; null when none was recorded. */
	public Integer getCurrentEntryPr(String key) {
		return currentEntryPrs.get(key);
	}
}
