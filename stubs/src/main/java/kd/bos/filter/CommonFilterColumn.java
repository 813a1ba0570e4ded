// Stand-in for the platform's CommonFilterColumn: plain; only the members this project calls.
package kd.bos.filter;

/** A filter column shown among the common filters. */
public class CommonFilterColumn extends FilterColumn {
}
