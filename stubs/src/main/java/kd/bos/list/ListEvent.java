// Stand-in for the platform's ListEvent: plain; only the members this project calls.
package kd.bos.list;

/** The list requests that bind data; a bind caused by none of them carries null. */
public enum ListEvent {
	getGridDataByFilter
}
