// Stand-in for the platform's IListModel: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.filter.FilterParameter;

/** The data model of a list. */
public interface IListModel {

	EntityType getDataEntityType();

	void setListFields(List<ListField> listFields);

	void setPageId(String pageId);

	void setFilterParameter(FilterParameter parameter);

	Map<String, Object> getQingData(int start, int limit);
}
