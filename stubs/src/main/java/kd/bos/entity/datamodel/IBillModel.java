// Stand-in for the platform's IBillModel: plain; only the members this project calls.
package kd.bos.entity.datamodel;

/** The data model of a bill. */
public interface IBillModel extends IDataModel {
}
