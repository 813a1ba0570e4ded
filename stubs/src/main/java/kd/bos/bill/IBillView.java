// Stand-in for the platform's IBillView: plain; only the members this project calls.
package kd.bos.bill;

import kd.bos.form.IFormView;

/** The view of a bill page. */
public interface IBillView extends IFormView {
}
