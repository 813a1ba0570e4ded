// Stand-in for the platform's IComplexProperty: plain; only the members this project calls.
package kd.bos.dataentity.metadata;

/** A property referencing one data entity of another type. */
public interface IComplexProperty extends IDataEntityProperty {

	IDataEntityType getComplexType();
}
