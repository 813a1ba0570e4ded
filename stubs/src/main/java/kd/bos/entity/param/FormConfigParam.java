// Stand-in for the platform's FormConfigParam: plain; only the members this project calls.
package kd.bos.entity.param;

import java.io.Serializable;

/** The system parameters sent to the client with a root page; the project only passes it along. */
public class FormConfigParam implements Serializable {

	private static final long serialVersionUID = 1L;
}
