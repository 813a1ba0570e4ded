// Stand-in for the platform's IDataEntityType: plain; only the members this project calls.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DataEntityPropertyCollection;

/** A data entity type: a name, its properties and its primary key. */
public interface IDataEntityType {

	String getName();

	/** Table name; empty when the type is not stored in its own table. */
	String getAlias();

	LocaleString getDisplayName();

	/** The type that holds this one (the bill for an entry); null for a main type. */
	IDataEntityType getParent();

	DataEntityPropertyCollection getProperties();

	IDataEntityProperty getProperty(String name);

	ISimpleProperty getPrimaryKey();
}
