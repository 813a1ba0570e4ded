// Stand-in for the platform's EmbedSubEntryGrid: plain; only the members this project calls.
package kd.bos.form.control;

/** A sub-entry grid embedded in the rows of its parent entry grid. */
public class EmbedSubEntryGrid extends EntryGrid {
}
