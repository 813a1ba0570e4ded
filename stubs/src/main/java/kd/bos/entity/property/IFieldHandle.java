// Stand-in for the platform's IFieldHandle: plain; only the members this project calls.
package kd.bos.entity.property;

/** Marks a property that is a field of a form (it can take a default value). */
public interface IFieldHandle {
}
