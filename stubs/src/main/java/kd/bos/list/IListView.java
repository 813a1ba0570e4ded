// Stand-in for the platform's IListView: plain; only the members this project calls.
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** The view of a list page. */
public interface IListView extends IFormView {

	/** The bill form the list shows. */
	String getBillFormId();

	IListModel getListModel();

	ListSelectedRowCollection getSelectedRows();

	/** The focused row of the list; null when none. */
	ListSelectedRow getCurrentSelectedRowInfo();
}
