// Stand-in for the platform's YzjContextMenuClickPlugin: plain; only the members this project calls.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

/** The plugin every mobile page carries for the share menu of the mobile app; the stand-in only keeps its view. */
public class YzjContextMenuClickPlugin implements IFormPlugin {
	private IFormView view;

	@Override
	public void setView(IFormView view) {
		this.view = view;
	}

}
