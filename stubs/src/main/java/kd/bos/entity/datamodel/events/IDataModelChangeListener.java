// Stand-in for the platform's IDataModelChangeListener: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

/** Receives a data model's field and entry-row changes; every method has an empty default. */
public interface IDataModelChangeListener {

	default void propertyChanged(PropertyChangedArgs e) {
	}

	default void beforeAddRow(BeforeAddRowEventArgs e) {
	}

	default void afterAddRow(AfterAddRowEventArgs e) {
	}

	default void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
	}

	default void afterDeleteRow(AfterDeleteRowEventArgs e) {
	}

	default void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
	}

	default void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
	}

	default void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
	}

	default void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
	}

	default void afterSetEntryTop(AfterMoveEntryEventArgs e) {
	}

	default void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
	}
}
