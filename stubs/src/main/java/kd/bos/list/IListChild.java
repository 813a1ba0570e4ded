// Stand-in for the platform's IListChild: plain; only the members this project calls.
package kd.bos.list;

/** Marks a container that sits directly in a list (a grid view): its columns name their view by getParentViewKey. */
public interface IListChild {
}
