// Stand-in for the platform's PinnedConditionCollection: plain; only the members this project calls.
package kd.bos.filter;

import java.util.ArrayList;

/** The filter fields pinned to a filter container's bar. */
public class PinnedConditionCollection extends ArrayList<String> {

	private static final long serialVersionUID = 1L;
}
