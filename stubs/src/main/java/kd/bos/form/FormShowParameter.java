// Stand-in for the platform's FormShowParameter: plain; only the members this project calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.IFormPlugin;

/**
 * What a page is opened with: form id, page ids, app, open style, custom parameters. It is kept in the
 * page cache as JSON (toString / fromJsonString), subclass and field values included.
 */
public class FormShowParameter {

	/** A parameter whose cache time is older than this (ms) has met the expiry threshold. */
	private static final long EXPIRE_THRESHOLD_MS = Long.getLong("bos.formshowparameter.expirethreshold",
			30L * 60 * 1000);

	private String formId;
	private String pageId;
	private String parentPageId;
	private String rootPageId;
	private String parentFormId;
	private String appId;
	private String caption;
	private String sessionId;
	private String shareId;
	/** The item checked when the page opens: "view" unless the opener sets another (this layer never does). */
	private String permissionItemId = "47150e89000000ac";
	private OperationStatus status = OperationStatus.ADDNEW;
	private OpenStyle openStyle = new OpenStyle();
	private CloseCallBack closeCallBack;
	private Map<String, Object> customParams = new HashMap<>();
	private Map<String, Object> clientParams = new HashMap<>();
	private FormConfig formConfig;
	private boolean hasRight;
	private boolean sendToClient;
	private boolean listentimerElapsed;
	private boolean runtimeMetaChanged;
	private long cacheExpireTime;
	private int cancelRight;
	private boolean cancelDataRight;

	/** Builds a show parameter from an open-parameter map (field names as keys; "@type" picks a subclass). */
	public static FormShowParameter createFormShowParameter(Map<String, Object> openParameter) {
		// "@type" picks the subclass only as the first key of the JSON.
		Map<String, Object> ordered = new LinkedHashMap<>();
		if (openParameter.containsKey("@type")) {
			ordered.put("@type", openParameter.get("@type"));
		}
		ordered.putAll(openParameter);
		return fromJsonString(JSON.toJSONString(ordered));
	}

	public static FormShowParameter fromJsonString(String json) {
		if (json == null || json.isEmpty()) {
			return null;
		}
		FormShowParameter p = JSON.parseObject(json, FormShowParameter.class, JSONReader.Feature.FieldBased,
				JSONReader.Feature.SupportAutoType);
		if (p != null) {
			p.endInit();
		}
		return p;
	}

	public static String toJsonString(FormShowParameter parameter) {
		return JSON.toJSONString(parameter, JSONWriter.Feature.FieldBased, JSONWriter.Feature.WriteClassName);
	}

	@Override
	public String toString() {
		return toJsonString(this);
	}

	/** Completes a parameter after it was read back: collections and open style are never null. */
	public void endInit() {
		if (customParams == null) {
			customParams = new HashMap<>();
		}
		if (clientParams == null) {
			clientParams = new HashMap<>();
		}
		if (openStyle == null) {
			openStyle = new OpenStyle();
		}
	}

	/** The client config of the page: the parameter's own values and the form's caption. */
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		Map<String, Object> config = new HashMap<>();
		FormConfig fc = getFormConfig();
		config.put("formId", getFormId());
		config.put("pageId", getPageId());
		config.put("parentPageId", getParentPageId());
		config.put("rootPageId", getRootPageId());
		config.put("appId", getAppId());
		if (caption != null) {
			config.put("caption", new LocaleString(caption));
		} else if (fc != null) {
			config.put("caption", fc.getCaption());
		}
		if (fc != null) {
			config.put("entityId", fc.getEntityTypeId());
			config.put("modelType", fc.getModelType());
		}
		if (status != null) {
			config.put("status", status.name());
		}
		Map<String, Object> style = new HashMap<>();
		style.put("showType", openStyle.getShowType() == null ? null : openStyle.getShowType().getValue());
		style.put("targetKey", openStyle.getTargetKey());
		config.put("openStyle", style);
		config.put("customParams", new HashMap<>(customParams));
		config.putAll(clientParams);
		return config;
	}

	/** Instantiates the plugin classes named in the form config (script plugins, type 1, are skipped). */
	public List<IFormPlugin> createPlugin() {
		List<IFormPlugin> ret = new ArrayList<>();
		FormConfig fc = getFormConfig();
		if (fc == null || fc.getPlugins() == null) {
			return ret;
		}
		for (Plugin plugin : fc.getPlugins()) {
			String className = plugin.getClassName();
			if (plugin.getType() == 1 || className == null || className.trim().isEmpty()) {
				continue;
			}
			try {
				Object o = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
				if (o instanceof IFormPlugin) {
					ret.add((IFormPlugin) o);
				}
			} catch (ReflectiveOperationException | LinkageError e) {
				throw new KDException(e, new ErrorCode("bos.createPluginError",
						"Plugin " + className + " of form " + getFormId() + " could not be created: " + e), new Object[0]);
			}
		}
		return ret;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	/** The form id that identifies the page (the form id). */
	public String getIdentifyFormId() {
		return formId;
	}

	/** The page id; a new page gets a generated one. */
	public String getPageId() {
		if (pageId == null || pageId.isEmpty()) {
			pageId = UUID.randomUUID().toString().replace("-", "");
		}
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getParentPageId() {
		return parentPageId;
	}

	public void setParentPageId(String parentPageId) {
		this.parentPageId = parentPageId;
	}

	public String getRootPageId() {
		return rootPageId;
	}

	public void setRootPageId(String rootPageId) {
		this.rootPageId = rootPageId;
	}

	public String getParentFormId() {
		return parentFormId;
	}

	public void setParentFormId(String parentFormId) {
		this.parentFormId = parentFormId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** The app whose service runs the page: the custom parameter "ServiceAppId", if any. */
	public String getServiceAppId() {
		Object v = customParams.get("ServiceAppId");
		return v == null ? null : v.toString();
	}

	/** The app the rights are checked in: the custom parameter "checkRightAppId", else the app id. */
	public String getCheckRightAppId() {
		Object v = customParams.get("checkRightAppId");
		return v == null ? appId : v.toString();
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getShareId() {
		return shareId;
	}


	public String getPermissionItemId() {
		return permissionItemId;
	}

	public void setPermissionItemId(String permissionItemId) {
		this.permissionItemId = permissionItemId;
	}

	/** The key of the user's settings for this form: the form id. */
	public String getSettingKey() {
		return formId;
	}

	public OperationStatus getStatus() {
		return status;
	}

	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public Object getCustomParam(String key) {
		return customParams.get(key);
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public void setClientParam(String key, Object value) {
		clientParams.put(key, value);
	}

	/** The form's config: the one set, else the one registered for the form id. */
	public FormConfig getFormConfig() {
		if (formConfig == null && formId != null) {
			formConfig = FormMetadataCache.getFormConfig(formId);
		}
		return formConfig;
	}

	public void setFormConfig(FormConfig formConfig) {
		this.formConfig = formConfig;
	}

	public boolean isHasRight() {
		return hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public boolean isSendToClient() {
		return sendToClient;
	}

	public void setSendToClient(boolean sendToClient) {
		this.sendToClient = sendToClient;
	}

	public boolean isListentimerElapsed() {
		return listentimerElapsed;
	}


	public boolean isRuntimeMetaChanged() {
		return runtimeMetaChanged;
	}



	public void setCacheExpireTime(long cacheExpireTime) {
		this.cacheExpireTime = cacheExpireTime;
	}

	/** True once the cache time lies further back than the expiry threshold. */
	public boolean isMeetExpireThreshold() {
		return cacheExpireTime > 0 && System.currentTimeMillis() - cacheExpireTime > EXPIRE_THRESHOLD_MS;
	}

	public int getCancelRight() {
		return cancelRight;
	}

	public void setCancelRight(int cancelRight) {
		this.cancelRight = cancelRight;
	}

	public boolean isCancelDataRight() {
		return cancelDataRight;
	}

	public void setCancelDataRight(boolean cancelDataRight) {
		this.cancelDataRight = cancelDataRight;
	}
}
