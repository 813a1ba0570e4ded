package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;

/**
 * 弹性域数据模型：弹性域字段的维度数据
 *
 * A flex field's dimensions form an entity type of their own, built for the field and not found in
 * the metadata cache, so this model is given the type itself (and may be rebound to another one).
 * It works in the page of the view that created it and shares that view's services; FormView adds
 * the view's change listener and plugins as its change listeners.
 */
public class FlexModel extends AbstractFormDataModel {

	private MainEntityType entityType;

	private String pageId;

	private Map<Class<?>, Object> services = new HashMap<>();

	public FlexModel(MainEntityType entityType) {
		// The super constructor gets only the name. The type itself comes from the
		// getDataEntityType override, not a cache lookup.
		super(entityType == null ? null : entityType.getName(), null, null);
		this.entityType = entityType;
	}

	/**
	 * 重新绑定弹性域实体类型
	 */
	public void setEntityType(MainEntityType entityType) {
		// Only the type changes; the name given to the super constructor stays that of the first
		// type.
		this.entityType = entityType;
	}

	@Override
	public MainEntityType getDataEntityType() {
		return entityType;
	}

	@Override
	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	/**
	 * 使用所在视图的服务
	 */
	public void setServices(Map<Class<?>, Object> services) {
		// The view's map itself is kept, so services the view registers later are visible here
		// too.
		this.services = services;
	}

	@Override
	public <T> T getService(Class<T> serviceType) {
		// Null when the service is not registered.
		return serviceType.cast(services.get(serviceType));
	}
}
