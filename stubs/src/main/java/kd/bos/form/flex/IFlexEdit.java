// Stand-in for the platform's IFlexEdit: plain; only the members this project calls.
package kd.bos.form.flex;

import kd.bos.form.control.Control;

/** A flex field edit: its sub-controls by key. */
public interface IFlexEdit {
	Control getFlexControl(String key);

	Control getFlexControl(String key, int row);
}
