// Stand-in for the platform's FormConfig: plain; only the members this project calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;

/** The configuration of a form, as the host describes it (see FormMetadataCache.register). */
public class FormConfig {
	private String entityTypeId;
	private LocaleString caption;
	private String modelType;
	private String bizAppNumber;
	private String appId;
	private String listOpenLayoutBill;
	private String listUserOption;
	private String userGuide;
	private int ruleCount;
	private int hdFieldCount;
	private boolean hasBinderMap;
	private boolean qingView;
	private boolean allowDoubleClick;
	private List<Plugin> plugins = new ArrayList<>();

	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	/** The form's model type ("bill", "base", "mobilebill", "mobileform", ...). */
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getBizAppNumber() {
		return bizAppNumber;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getListOpenLayoutBill() {
		return listOpenLayoutBill;
	}

	public String getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(String listUserOption) {
		this.listUserOption = listUserOption;
	}

	public String getUserGuide() {
		return userGuide;
	}

	public void setUserGuide(String userGuide) {
		this.userGuide = userGuide;
	}

	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int ruleCount) {
		this.ruleCount = ruleCount;
	}

	/** The number of head decimal fields (their keys come from FormMetadataCache.getHeadDecimalFields). */
	public int getHDFieldCount() {
		return hdFieldCount;
	}

	public boolean isHasBinderMap() {
		return hasBinderMap;
	}

	public void setHasBinderMap(boolean hasBinderMap) {
		this.hasBinderMap = hasBinderMap;
	}

	public boolean isQingView() {
		return qingView;
	}

	public boolean isAllowDoubleClick() {
		return allowDoubleClick;
	}

	public void setAllowDoubleClick(boolean allowDoubleClick) {
		this.allowDoubleClick = allowDoubleClick;
	}

	/** The plugins of the form; the view instantiates their classes. */
	public List<Plugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<Plugin> plugins) {
		this.plugins = plugins;
	}

	/** Called when the form's page is destroyed; the config holds nothing to free. */
	public void destory() {
	}
}
