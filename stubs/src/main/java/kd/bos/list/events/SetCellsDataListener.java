// Stand-in for the platform's SetCellsDataListener: plain; only the members this project calls.
package kd.bos.list.events;

/** Called with a list's packaged page data before it goes to the client. */
@FunctionalInterface
public interface SetCellsDataListener {

	void setCellsData(SetCellsDataEvent e);
}
