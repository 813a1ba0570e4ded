// Stand-in for the platform's SetCellFieldValueListener: plain; only the members this project calls.
package kd.bos.list.events;

/** Called when a value is set into a list cell. */
@FunctionalInterface
public interface SetCellFieldValueListener {

	void setCellFieldValue(SetCellFieldValueArgs args);
}
