// Stand-in for the platform's SetFilterContainerBaseDataSearchClosedListener: plain; only the members this project calls.
package kd.bos.filter;

/** Told when a filter container's basedata search closes. */
@FunctionalInterface
public interface SetFilterContainerBaseDataSearchClosedListener {

	void baseDataSearchClosed(SetFilterContainerBaseDataSearchClosedEvent evt);
}
