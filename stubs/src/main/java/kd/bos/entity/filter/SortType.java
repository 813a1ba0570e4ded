// Stand-in for the platform's SortType: plain; only the members this project calls.
package kd.bos.entity.filter;

/** Sort direction of a list field; its name goes into an order-by text. */
public enum SortType {
	ASC, DESC, NotOrder
}
