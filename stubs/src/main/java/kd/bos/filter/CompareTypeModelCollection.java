// Stand-in for the platform's CompareTypeModelCollection: plain; only the members this project calls.
package kd.bos.filter;

import java.util.ArrayList;

/** The compare operators known to the system. */
public class CompareTypeModelCollection extends ArrayList<CompareTypeModel> {

	private static final long serialVersionUID = 1L;
}
