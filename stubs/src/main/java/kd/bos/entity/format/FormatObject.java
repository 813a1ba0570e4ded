// Stand-in for the platform's FormatObject: plain; only the members this project calls.
package kd.bos.entity.format;

import java.io.Serializable;

/** A user's display formats; the project only passes it along. */
public class FormatObject implements Serializable {

	private static final long serialVersionUID = 1L;
}
