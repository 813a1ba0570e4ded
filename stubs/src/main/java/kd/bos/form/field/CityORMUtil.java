// Stand-in for the platform's CityORMUtil: plain; only the members this project calls.
package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Reads cities from the stored business data (entity CITY_ENTITY, filled by the host). */
public class CityORMUtil {
	/** The entity under which city rows are stored. */
	public static final String CITY_ENTITY = "bd_city";

	private CityORMUtil() {
	}

	public static DynamicObjectCollection getCityLists(QFilter[] filters) {
		DynamicObjectCollection cities = new DynamicObjectCollection();
		cities.addAll(BusinessDataServiceHelper.loadFromCache(CITY_ENTITY, "id,name,simplespell", filters).values());
		return cities;
	}
}
