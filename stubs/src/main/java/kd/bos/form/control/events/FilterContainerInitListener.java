// Stand-in for the platform's FilterContainerInitListener: plain; only the members this project calls.
package kd.bos.form.control.events;

/** Receives the initialisation of a filter container. */
public interface FilterContainerInitListener {
	void filterContainerInit(FilterContainerInitEvent evt);
}
