// Stand-in for the platform's CreateTreeListViewEvent: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.list.ITreeListView;

/** Raised before a list creates its tree view; a plugin may supply its own. */
public class CreateTreeListViewEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private ITreeListView view;

	public CreateTreeListViewEvent(Object source) {
		super(source);
	}

	public ITreeListView getView() {
		return view;
	}

	public void setView(ITreeListView view) {
		this.view = view;
	}
}
