package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * 表单用户个性化配置服务
 *
 * Registered by FormView as the view's IFormUserConfig service. The user's form setting itself is
 * loaded with the form config (FormConfigFactory) and saved when the page is released
 * (FormController.saveSetting), under the show parameter's setting key; getSetting reads it back.
 */
public class FormUserConfig implements IFormUserConfig {

	private final IFormView view;

	public FormUserConfig(IFormView view) {
		this.view = view;
	}

	/**
	 * 当前用户在本表单的个性化配置：按显示参数的设置键保存的配置，没有时为空
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getSetting() {
		// Read from the service on every call. A user id that is not numeric throws here.
		String setting = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()),
				view.getFormShowParameter().getSettingKey());
		// Never null: a missing setting gives a new empty map.
		return StringUtils.isBlank(setting) ? new HashMap<>() : SerializationUtils.fromJsonString(setting, Map.class);
	}
}
