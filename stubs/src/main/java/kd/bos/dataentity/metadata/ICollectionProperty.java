// Stand-in for the platform's ICollectionProperty: plain; only the members this project calls.
package kd.bos.dataentity.metadata;

/** A property holding a collection of data entities of an item type. */
public interface ICollectionProperty extends IDataEntityProperty {

	IDataEntityType getItemType();
}
