package kd.bos.mvc.form;

import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;

/**
 * 表单用户个性化配置服务
 *
 * Registered by FormView as the view's IFormUserConfig service. The user's form setting itself is
 * loaded with the form config (FormConfigFactory) and saved when the page is released
 * (FormController.saveSetting), under the show parameter's setting key.
 */
public class FormUserConfig implements IFormUserConfig {

	private final IFormView view;

	public FormUserConfig(IFormView view) {
		this.view = view;
	}
}
