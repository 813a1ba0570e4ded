// Stand-in for the platform's SetFilterContainerFlatListener: plain; only the members this project calls.
package kd.bos.filter;

/** Told when a filter container lays its columns out flat. */
@FunctionalInterface
public interface SetFilterContainerFlatListener {

	void setFlat(SetFilterContainerFlatEvent evt);
}
