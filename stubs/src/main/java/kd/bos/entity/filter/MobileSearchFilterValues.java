// Stand-in for the platform's MobileSearchFilterValues: plain; only the members this project calls.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What a mobile search box holds: the search text, its filter values and the entry entity searched. */
public class MobileSearchFilterValues implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String searchText;
	private final List<Map<String, List<Object>>> fastFilterValues;
	private final String entryEntity;

	public MobileSearchFilterValues(String searchText, List<Map<String, List<Object>>> fastFilterValues, String entryEntity) {
		this.searchText = searchText;
		this.fastFilterValues = fastFilterValues == null ? new ArrayList<>() : fastFilterValues;
		this.entryEntity = entryEntity;
	}

	public String getSearchText() {
		return searchText;
	}

	public List<Map<String, List<Object>>> getFastFilterValues() {
		return fastFilterValues;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	/** True when neither search text nor filter values are held. */
	public boolean isEmpty() {
		return (searchText == null || searchText.isEmpty()) && fastFilterValues.isEmpty();
	}
}
