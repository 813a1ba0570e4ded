// Stand-in for the platform's IJoinProperty: plain; only the members this project calls.
package kd.bos.dataentity.metadata;

/** A reference property whose value comes from a join on another entity. */
public interface IJoinProperty extends IComplexProperty {
}
