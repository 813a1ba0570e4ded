// Stand-in for the platform's QueryType: plain; only the members this project calls.
package kd.bos.entity.datamodel;

/** How list data is queried. */
public enum QueryType {
	SqlQuery
}
