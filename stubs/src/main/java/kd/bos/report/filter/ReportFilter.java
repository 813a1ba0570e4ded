// Stand-in for the platform's ReportFilter: plain; only the members this project calls.
package kd.bos.report.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.report.events.SearchEvent;

/**
 * A report's custom filter panel: its child fields are bound to the page's model. A search builds a query
 * parameter from their values (one "=" item per field) and tells the search listeners.
 */
public class ReportFilter extends Container {

	private final List<SearchListener> searchListeners = new ArrayList<>();

	public void addSearchListener(SearchListener listener) {
		searchListeners.add(listener);
	}

	/** Builds the query parameter from the panel's field values and fires the search listeners. */
	public void search() {
		ReportQueryParam queryParam = new ReportQueryParam();
		IDataModel model = getView().getModel();
		for (String key : fieldKeys()) {
			queryParam.getFilter().addFilterItem(key, model.getValue(key), "=");
		}
		SearchEvent evt = new SearchEvent(this, queryParam);
		for (SearchListener listener : new ArrayList<>(searchListeners)) {
			listener.search(evt);
		}
	}

	/** Fills the panel's fields from the filter items of a query parameter. */
	public void loadQuerySchemeData(ReportQueryParam queryParam) {
		if (queryParam == null || queryParam.getFilter() == null) {
			return;
		}
		IDataModel model = getView().getModel();
		List<String> keys = fieldKeys();
		for (FilterItemInfo item : queryParam.getFilter().getFilterItems()) {
			if (keys.contains(item.getPropName())) {
				model.setValue(item.getPropName(), item.getValue());
			}
		}
	}

	/** Loads the user's default query scheme; none is kept for this stand-in, so the fields stay as they are. */
	public void initDefaultQueryScheme() {
		// no stored query schemes
	}

	private List<String> fieldKeys() {
		List<String> keys = new ArrayList<>();
		collect(getItems(), keys);
		return keys;
	}

	private static void collect(List<Control> items, List<String> keys) {
		if (items == null) {
			return;
		}
		for (Control item : items) {
			if (item instanceof Container) {
				collect(((Container) item).getItems(), keys);
			} else if (item.getKey() != null) {
				keys.add(item.getKey());
			}
		}
	}
}
