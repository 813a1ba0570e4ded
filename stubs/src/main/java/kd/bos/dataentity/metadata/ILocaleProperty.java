// Stand-in for the platform's ILocaleProperty: plain; only the members this project calls.
package kd.bos.dataentity.metadata;

/** A property whose value is a multi-language text. */
public interface ILocaleProperty extends IDataEntityProperty {
}
