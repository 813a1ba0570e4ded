// Stand-in for the platform's ItemClickListener: plain; only the members this project calls.
package kd.bos.form.control.events;

/** Receives toolbar item clicks. */
public interface ItemClickListener {
	default void beforeItemClick(BeforeItemClickEvent evt) {
	}
}
