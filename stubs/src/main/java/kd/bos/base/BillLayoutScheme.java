// Stand-in for the platform's BillLayoutScheme: plain; only the members this project calls.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.form.IFormView;

/**
 * The layout scheme assigned to a bill for its organisation and bill type. No layout schemes are
 * assigned, so the bill keeps the layout it was opened with.
 */
public class BillLayoutScheme {

	private final IBillModel model;
	private final BillShowParameter showParameter;
	private final BillLayoutParameter layoutValue;

	public BillLayoutScheme(IBillModel model, BillShowParameter showParameter, BillLayoutParameter layoutValue) {
		this.model = model;
		this.showParameter = showParameter;
		this.layoutValue = layoutValue;
	}

	/** The organisation and bill type the scheme is resolved for. */
	public BillLayoutParameter getLayoutValue() {
		return layoutValue;
	}

	/** The assigned scheme: none. */
	public BillLayoutSchemeAssignEntity getLayoutScheme() {
		return null;
	}

	/** The number of the assigned layout: none. */
	public String getLayoutNumber() {
		return null;
	}

	/** Applies the scheme's layout to the view: with no scheme, the view is left as it is. */
	public void updateBillLayout(IFormView view, Long schemeId) {
		// no layout scheme is assigned
	}

	/** The show parameter of the scheme's layout form: with no scheme, the parameter itself. */
	public BillShowParameter convertLayoutShowParameter(BillShowParameter parameter, boolean hidden) {
		return parameter;
	}

	@Override
	public String toString() {
		return "BillLayoutScheme[" + (showParameter == null ? null : showParameter.getFormId()) + ", model=" + model + "]";
	}
}
