// Stand-in for the platform's TreeEntryGrid: plain; only the members this project calls.
package kd.bos.form.control;

/** An entry grid showing its rows as a tree. */
public class TreeEntryGrid extends EntryGrid {
}
