// Stand-in for the platform's IDataEntityProperty: plain; only the members this project calls.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/** A property of a data entity type; reads and writes its value on a data entity. */
public interface IDataEntityProperty {

	String getName();

	/** Column (table field) name; empty when the property is not stored. */
	String getAlias();

	LocaleString getDisplayName();

	/** The type that holds this property. */
	IDataEntityType getParent();

	Class<?> getPropertyType();

	/** Value on the data entity, marking a change when set. */
	Object getValue(Object dataEntity);

	void setValue(Object dataEntity, Object value);

	/** Value on the data entity without change tracking. */
	Object getValueFast(Object dataEntity);

	void setValueFast(Object dataEntity, Object value);
}
