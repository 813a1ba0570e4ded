// Stand-in for the platform's FieldControlRules: plain; only the members this project calls.
package kd.bos.permission.api;

import java.io.Serializable;

/** The field control rules of a user on an entity. */
public class FieldControlRules implements Serializable {

	private static final long serialVersionUID = 1L;
}
