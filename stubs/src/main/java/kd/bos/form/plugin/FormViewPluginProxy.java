// Stand-in for the platform's FormViewPluginProxy: plain; only the members this project calls.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.TimerElapsedArgs;

/** Keeps the plugins of a view; each fire* method calls the matching method on every plugin, in order. */
public class FormViewPluginProxy {

	private final List<IFormPlugin> plugins = new ArrayList<>();

	private IFormView view;

	public void registerPlugins(List<IFormPlugin> plugins) {
		if (plugins != null) {
			for (IFormPlugin plugin : plugins) {
				registerPlugin(plugin);
			}
		}
	}

	public void registerPlugin(IFormPlugin plugin) {
		if (plugin != null) {
			plugins.add(plugin);
		}
	}

	public List<IFormPlugin> getPlugIns() {
		return Collections.unmodifiableList(new ArrayList<>(plugins));
	}

	/** The first plugin of the class, or null. */
	public IFormPlugin getPlugin(String className) {
		for (IFormPlugin plugin : plugins) {
			if (plugin.getClass().getName().equals(className)) {
				return plugin;
			}
		}
		return null;
	}

	/** Binds the plugins to the view. */
	public void setView(IFormView view) {
		this.view = view;
		for (IFormPlugin plugin : getPlugIns()) {
			plugin.setView(view);
		}
	}

	/** Remembers the view the plugins work for. */
	public void initPluginManager(IFormView view) {
		this.view = view;
	}

	protected IFormView getView() {
		return view;
	}

	/** Calls the action on every plugin (a copy of the list, so plugins may add plugins). */
	protected void forEachPlugin(Consumer<IFormPlugin> action) {
		for (IFormPlugin plugin : getPlugIns()) {
			action.accept(plugin);
		}
	}

	public void fireInitialize() {
		forEachPlugin(IFormPlugin::initialize);
	}

	public void fireRegisterListener(EventObject e) {
		forEachPlugin(p -> p.registerListener(e));
	}

	public void fireBeforeBindData(EventObject e) {
		forEachPlugin(p -> p.beforeBindData(e));
	}

	public void fireAfterBindData(EventObject e) {
		forEachPlugin(p -> p.afterBindData(e));
	}

	public void fireOnGetControl(OnGetControlArgs e) {
		forEachPlugin(p -> p.onGetControl(e));
	}

	public void fireBeforeFieldPostBack(BeforeFieldPostBackEvent e) {
		forEachPlugin(p -> p.beforeFieldPostBack(e));
	}

	public void fireClientCallBack(ClientCallBackEvent e) {
		forEachPlugin(p -> p.clientCallBack(e));
	}

	public void fireCustomEvent(CustomEventArgs e) {
		forEachPlugin(p -> p.customEvent(e));
	}

	public void fireTimerElapsed(TimerElapsedArgs e) {
		forEachPlugin(p -> p.timerElapsed(e));
	}

	public void fireContextMenuClick(String source, String itemKey) {
		forEachPlugin(p -> p.contextMenuClick(source, itemKey));
	}

	public void fireBeforeClosed(BeforeClosedEvent e) {
		forEachPlugin(p -> p.beforeClosed(e));
	}

	/** Delivers a child page's close callback to the plugins of the callback's class. */
	public void fireClosedCallBack(CloseCallBack closeCallBack, Object returnData) {
		for (IFormPlugin plugin : getPlugIns()) {
			if (plugin.getClass().getName().equals(closeCallBack.getClassName())) {
				ClosedCallBackEvent e = new ClosedCallBackEvent(view, closeCallBack.getActionId(), returnData);
				e.setView(view);
				plugin.closedCallBack(e);
			}
		}
	}

	public void firePageRelease(EventObject e) {
		forEachPlugin(p -> p.pageRelease(e));
	}

	public void fireDestory() {
		forEachPlugin(IFormPlugin::destory);
	}
}
