// Stand-in for the platform's MobControlContext: plain; only the members this project calls.
package kd.bos.list;

/** The control context of a mobile list page; adds the filter-sort control's key. */
public class MobControlContext extends ControlContext {
	private String mobFilterSortId = "mobfiltersortap";

	public String getMobFilterSortId() {
		return mobFilterSortId;
	}
}
