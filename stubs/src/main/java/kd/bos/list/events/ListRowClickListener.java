// Stand-in for the platform's ListRowClickListener: plain; only the members this project calls.
package kd.bos.list.events;

/** Listens to clicks and double clicks on list rows. */
public interface ListRowClickListener {

	default void listRowClick(ListRowClickEvent event) {
	}

	default void listRowDoubleClick(ListRowClickEvent event) {
	}
}
