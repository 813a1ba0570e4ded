// Stand-in for the platform's RowClickEventListener: plain; only the members this project calls.
package kd.bos.form.control.events;

/** Receives grid row clicks. */
public interface RowClickEventListener {
	default void entryRowClick(RowClickEvent evt) {
	}
}
