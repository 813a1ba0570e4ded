/*
 * Works out default values for organization fields from their delegation relation. getOrgDefValue
 * takes the field's first relation item and checks whether carrying is switched off by a bill
 * parameter. It then reads the source org field from the model, from the matching entry row or the
 * header, and takes its id. getOrgDefValueByRelation turns that id into the related org through
 * OrgUnitServiceHelper, and caches results per instance in relationOrgValues keyed by the
 * serialized request. getOrgDefValueByConfig follows the same path but reads the principal
 * relation from EntityMetadataCache, and getAppId resolves the app id from the view's show
 * parameter, falling back to the superclass.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.DefaultDefValueProvider;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.entity.property.org.OrgRelationItemOrg;
import kd.bos.entity.property.org.OrgRelationItemType;
import kd.bos.form.IFormView;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.param.ParameterReader;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 表单默认值提供器<br/>
 * 来源于表单，需要更多业务信息的获取逻辑，在此Provider中实现
 */
public class FormDefValueProvider extends DefaultDefValueProvider {

	/**
	 * Trace type shared by every span this provider opens, so all its timings group under one
	 * name.
	 */
	private static final String TRACETYPE_FORMDEFVALUEPROVIDER = "FormDefValueProvider";
    /**bos组织类型*/
	private static final String ORGRELATIONITEM_TYPE_ORGUNIT2ADMIN = "orgunit2admin";
    /**boscarryadminorg:bos携带行政组织*/
	private static final String BOS_BILLPARAMETER_BOSCARRYADMINORG = "boscarryadminorg";
	
	/**
	 * Source of error notifications and of the show parameter read in getAppId; getAppId falls
	 * back to the superclass when this is null.
	 */
	private IFormView view;
	
	/**
	 * Per-instance cache from the JSON of an OrgRelationParam to the org id the service returned
	 * for it; entries are added and never removed, so it lasts as long as this provider.
	 */
	private Map<String, Object> relationOrgValues = new HashMap<>(8);
	
	public FormDefValueProvider(IFormView view){
		this.view = view;
	}

	/**
	 * Returns null when the field has no relation, the first item or its org is missing, carrying
	 * is disabled, or the source field is absent; otherwise the related org id. changeData may be
	 * null, and then the row index is resolved from the entry's current row.
	 */
	public Object getOrgDefValue(IDataModel model, OrgProp fieldProp, ChangeData changeData) {
        try (EntityTraceSpan span = EntityTracer.create(TRACETYPE_FORMDEFVALUEPROVIDER, "getOrgDefValue")) {
            
            Object orgDefValue = null;
            //字段委托关系
            List<OrgRelationItem> orgRelation = fieldProp.getOrgRelation();
            if (orgRelation == null || orgRelation.isEmpty()) {
                return orgDefValue;
            }
            // Only the first relation item is used; any later items are ignored.
            OrgRelationItem orgRelationItem = orgRelation.get(0);
            if (orgRelationItem == null) {
                return orgDefValue;
            }
            //委托关系是否携带
            if (!isCarryOrgDefValue(orgRelationItem, model.getDataEntityType().getName())) {
                return null;
            }       
            OrgRelationItemOrg orgRelationItemOrg = orgRelationItem.getOrg();
            if (orgRelationItemOrg == null) {
                return orgDefValue;
            }
            //来源字段    
            final String originOrgId = orgRelationItemOrg.getNumber(); 
            //行号
            int index = -1;
			// -1 marks "row not known yet"; the entry branches below replace it with the entry's
			// current row.
			if (changeData != null) {
				index = changeData.getRowIndex();
			}
            
            // The relation is serialized for the span only when realtime tracing is on.
            if (span.isRealtime()) {
                span.addTag("originOrgId", originOrgId);
                span.addTag("orgProp.name", fieldProp.getName());
                span.addTag("index", String.valueOf(index));
                span.addLocaleTag("orgRelation", SerializationUtils.toJsonString(orgRelation));
                span.addLocaleTag("orgProp", fieldProp);
            }
            if (StringUtils.isNotBlank(originOrgId)) {
                // 组织设置的默认值的字段必须已经存在
                OrgProp prop = (OrgProp) model.getProperty(originOrgId);
                // A relation pointing at a field missing from the model shows an error naming both
                // fields and yields null instead of a default.
                if (prop == null) {
                    view.showErrorNotification(String.format(
                            ResManager.loadKDString("%1$s(%2$s)委托关系中关联的%3$s(%4$s)不存在，请更正委托关系配置", "FormDefValueProvider_1", "bos-form-mvc", new Object[0]),
                            fieldProp.getDisplayName(), fieldProp.getName(),
                            orgRelationItem.getOrg().getName(), originOrgId));
                    return orgDefValue;
                }
                
                Object originParent = prop.getParent(),
                        fieldParent = fieldProp.getParent();
                
                Object dyn = null;
                // Four layouts are handled: same entry (same row), both on the header, header
                // source with entry target, and entry source with sub-entry target (parent's
                // current row). Any other combination leaves dyn null, and the result is then
                // null.
                if (originParent instanceof EntryType && fieldParent instanceof EntryType
                        && ((EntryType)originParent).getName().equals(((EntryType)fieldParent).getName())) {
                    // 分录相同时, 使用相同的行号
                    if (index == -1) {
                        index = model.getEntryCurrentRowIndex(((EntryType)originParent).getName());
                    }
                    // 变化单元格对应单元格变化
                    if (changeData != null && changeData.getDataEntity() != null) {
                        dyn = changeData.getDataEntity().get(originOrgId);
                    } else {
                        dyn = model.getValue(originOrgId, index);
                    }
                } else if (originParent instanceof MainEntityType && fieldParent instanceof MainEntityType) {
                    dyn = model.getValue(originOrgId);
                } else if (originParent instanceof MainEntityType && fieldParent instanceof EntryType) {
                    dyn = model.getValue(originOrgId);
                } else if (originParent instanceof EntryType && fieldParent instanceof SubEntryType) {
                    if (index == -1) {    
                        index = model.getEntryCurrentRowIndex(((EntryType)originParent).getName());
                    }
                    dyn = model.getValue(originOrgId, index);
                }
                
                if (dyn != null) {
                    // The source field holds an org DynamicObject; its id becomes the input, e.g.
                    // source org with id 100 gives 100 before the relation lookup.
                    orgDefValue = ((DynamicObject) dyn).get("id");
                }
            }
            //根据委托关系获取默认值
            orgDefValue = getOrgDefValueByRelation(orgDefValue,
                                                    orgRelationItem.getType(),
                                                    orgRelationItem.getDirect().getIndex());
            return orgDefValue;
        }
	}
	
	/**
	 * 按委托关系计算组织默认值，结果按关系参数缓存
	 */
    private Object getOrgDefValueByRelation(final Object orgDefValue,
                                             OrgRelationItemType orgRelationItemType,
                                             String directViewType) {

        // Builds a relation request from the item type, direction and source org id, answers from
        // the cache when possible, else calls the org service and stores the result.
        try (EntityTraceSpan span = EntityTracer.create(TRACETYPE_FORMDEFVALUEPROVIDER, "getOrgDefValueByRelation")) {
            
            // No source org means no default; the service is not called.
            if (orgDefValue == null) {
                return orgDefValue;
            }
            
            OrgRelationParam relationParam = new OrgRelationParam();
            relationParam.setNumber(orgRelationItemType.getNumber());
            relationParam.setToViewType(orgRelationItemType.getTotype());
            relationParam.setFromViewType(orgRelationItemType.getFromtype());
            relationParam.setDirectViewType(directViewType);
            // The id must be a Long here; the cast fails for any other id type.
            relationParam.setOrgId((Long) orgDefValue);
            
            // The key covers number, both view types, direction and org id, so two rows with
            // source org 100 and the same relation make only one service call.
            String paramStr = SerializationUtils.toJsonString(relationParam);
            Object relationOrgValue = this.relationOrgValues.get(paramStr);
            // Stored values come from a primitive long and are never null, so once a key is stored
            // every later call with that key is answered here.
            if (relationOrgValue != null) {
                return relationOrgValue;
            }
            long orgForFormDefValue = OrgUnitServiceHelper.getOrgForFormDefValue(relationParam);

            this.relationOrgValues.put(paramStr, orgForFormDefValue);
            if (span.isRealtime()) {
                span.addTag("directViewType", directViewType);
                span.addTag("orgDefValue", String.valueOf(orgDefValue));
                span.addTag("orgRelationItemType.number", orgRelationItemType.getNumber());
                span.addTag("orgRelationItemType.totype", orgRelationItemType.getTotype());
                span.addTag("orgRelationItemType.fromtype", orgRelationItemType.getFromtype());
                span.addTag("orgForFormDefValue", String.valueOf(orgForFormDefValue));
                span.addLocaleTag("OrgRelationItemType", orgRelationItemType);
            }
            
            return orgForFormDefValue;
        } 
    }
	
	/**
	 * Variant for calls without a change event; entry sources are then read at the entry's current
	 * row.
	 */
	public Object getOrgDefValue(IDataModel model, OrgProp fieldProp) {
        return getOrgDefValue(model, fieldProp, null);
	}
	
    /**
     * 表单提供的获取配置默认值的方法
     */
    public Object getOrgDefValueByConfig(IDataModel model, OrgProp fieldProp) {

        Object orgDefValue = null;
        // Principal relations of this form, keyed by target field name.
        Map<String, OrgRelationConfig>
                map = EntityMetadataCache.getPrincipalRelation(model.getDataEntityType().getName());
        if (map != null && map.get(fieldProp.getName()) != null) {
            OrgRelationConfig item = map.get(fieldProp.getName());
            if (item != null) {
                final String originOrgId = item.getPrincipal().getNumber();

                if (StringUtils.isNotBlank(originOrgId)) {
                    Object dyn = null;
                    OrgProp prop = (OrgProp) model.getProperty(originOrgId);
                    if (prop == null) {
                        return orgDefValue;
                    }
                    // Same four layouts as getOrgDefValue, but entry rows always come from the
                    // entry's current row because there is no change event.
                    Object originParent = prop.getParent(), fieldParent = fieldProp.getParent();
                    if (originParent instanceof EntryType && fieldParent instanceof EntryType
                            && ((EntryType) originParent).getName().equals(((EntryType) fieldParent).getName())) {
                        final int row = model.getEntryCurrentRowIndex(((EntryType) originParent).getName());
                        dyn = model.getValue(originOrgId, row);
                    } else if (originParent instanceof MainEntityType && fieldParent instanceof MainEntityType) {
                        dyn = model.getValue(originOrgId);
                    } else if (originParent instanceof MainEntityType && fieldParent instanceof EntryType) {
                        dyn = model.getValue(originOrgId);
                    } else if (originParent instanceof EntryType && fieldParent instanceof SubEntryType) {
                        final int row = model.getEntryCurrentRowIndex(((EntryType) originParent).getName());
                        dyn = model.getValue(originOrgId, row);
                    }

                    if (dyn != null) {
                        orgDefValue = ((DynamicObject) dyn).get("id");
                    }
                }

                // Reached whenever a config exists, even with a blank source; a null input then
                // returns null.
                orgDefValue = getOrgDefValueByRelation(orgDefValue,
                                                        item.getType(),
                                                        item.getDirect().getIndex());
            }

        }
        return orgDefValue;
    }
	
	@Override
	public String getAppId(IDataModel model) {
		// Resolution order: the superclass when there is no view or show parameter; otherwise the
		// show parameter's app id, or the form config's app id when that is blank; a last blank
		// result also falls back to the superclass.
		String appId = null;
		if (view==null || view.getFormShowParameter() == null) appId = super.getAppId(model);
		else {
			appId = view.getFormShowParameter().getAppId();

			// The form config's app id is used as is, without the number-to-id lookup below.
			if(!StringUtils.isNotBlank(appId)) {//appid为空,尝试从formconfig中获取
				if (view.getFormShowParameter().getFormConfig() != null) 
					appId = view.getFormShowParameter().getFormConfig().getAppId();
			}
			else {
				// "bos" (any case) stands for the platform bill style, so the entity's own
				// business app number is looked up instead.
				if (appId.equalsIgnoreCase("bos")){ //BOS单据样式令appid为“bos”,
					String appNumber = model.getDataEntityType().getBizAppNumber();
					appId = AppMetadataCache.getAppInfo(appNumber).getId();
				}else {//表单直接将appnumber赋给appid，在此处转换为appid
					// A non-blank value here is taken as an app number and converted to the app's
					// id through AppMetadataCache.
					appId = AppMetadataCache.getAppInfo(appId).getId();
				}
			}
				
				
			if(StringUtils.isBlank(appId))  //找不到时再从父类取一次
				appId = super.getAppId(model);
		}
		return appId;
	}
	
    /**
     * 判断委托关系是否携带
     */
    private boolean isCarryOrgDefValue(OrgRelationItem orgRelationItem, String formId) {

        try (EntityTraceSpan span = EntityTracer.create(TRACETYPE_FORMDEFVALUEPROVIDER, "isCarryOrgDefValue")) {
            // Carrying defaults to true; only an orgunit2admin relation consults the bill
            // parameter, and only when the parameter entity defines boscarryadminorg.
            boolean isCarry = true;
            //如果委托关系类型是bos行政组织类型, 那么判断配置单据是否携带
            if (orgRelationItem.getType() != null && ORGRELATIONITEM_TYPE_ORGUNIT2ADMIN.equals(orgRelationItem.getType().getNumber())) {
                //读取BOS单据参数
                DynamicObject billParamObj = ParameterReader.getBillParameter(formId);
                if (billParamObj != null && billParamObj.getDataEntityType().getProperties().containsKey(BOS_BILLPARAMETER_BOSCARRYADMINORG)) {
                    isCarry = billParamObj.getBoolean(BOS_BILLPARAMETER_BOSCARRYADMINORG);
                }
            }
            if (span.isRealtime()) {
                span.addLocaleTag("isCarry", isCarry);
            }
            return isCarry;
        }
    }
}
