// Stand-in for the platform's IDataModelListener: plain; only the members this project calls.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/** Receives a data model's whole-data events; every method has an empty default. */
public interface IDataModelListener {

	default void afterCreateNewData(EventObject e) {
	}

	default void afterImportData(ImportDataEventArgs e) {
	}

	/** Asked before the model reads the data of a primary key; may supply it. */
	default void loadData(LoadDataEventArgs e) {
	}

	default void afterCopyData(EventObject e) {
	}
}
