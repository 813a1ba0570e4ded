// Stand-in for the platform's FormRuleExecuteContext: plain; only the members this project calls.
package kd.bos.form.rule;

import kd.bos.form.IFormView;

/** The context form rules run in: the view. */
public class FormRuleExecuteContext {
	private final IFormView view;

	public FormRuleExecuteContext(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}
}
