// Stand-in for the platform's AsyncSummaryEnum: plain; only the members this project calls.
package kd.bos.entity.list;

public enum AsyncSummaryEnum {
	NORMAL,
	TIMEOUT
}
