// Stand-in for the platform's IMobileListView: plain; only the members this project calls.
package kd.bos.list;

import kd.bos.form.IMobileView;

/** The view of a mobile list page. */
public interface IMobileListView extends IListView, IMobileView {
}
