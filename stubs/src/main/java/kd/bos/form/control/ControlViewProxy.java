// Stand-in for the platform's ControlViewProxy: plain; only the members this project calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Collects client control states for one kind of control; the client view proxy sends them as "u" states. */
public abstract class ControlViewProxy {
	protected final List<Map<String, Object>> controlsState = new ArrayList<>();

	/** The states collected since the last reset (a copy). */
	public List<Map<String, Object>> getControlsState() {
		return new ArrayList<>(controlsState);
	}

	public void resetActions() {
		controlsState.clear();
	}
}
