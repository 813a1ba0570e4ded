// Stand-in for the platform's ISimpleProperty: plain; only the members this project calls.
package kd.bos.dataentity.metadata;

/** A property holding a plain value (text, number, date ...). */
public interface ISimpleProperty extends IDataEntityProperty {

	/** java.sql.Types code of the stored column. */
	int getDbType();

	boolean isPrimaryKey();

	boolean isEncrypt();
}
