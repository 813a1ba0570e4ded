/*
 * Keeps, per form page, the field keys whose values are shown desensitized, each mapped to the
 * entity number it belongs to. The constructor restores this map from the page cache as JSON.
 * setDesensitizeField decides whether a field qualifies, adds it, and writes the whole map back to
 * the cache. getDesenProp later resolves a field key to an entity property for reading and
 * decrypting the stored value. Because the state lives in the page cache, a new instance built for
 * the same view sees fields that earlier instances registered.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.privacy.IPrivacyDataPermissionService;
import kd.bos.db.privacy.IPrivacyEncryptService;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.IPrivacyService;
import kd.bos.lang.Lang;
import kd.bos.privacy.DesensitizeField;

/**
 * 单据视图的隐私服务实现
 */
public class PrivacyService implements IPrivacyService {

    /**
     * 脱敏字段列表
     */
    private Map<String, String> desensitizeFieldMap;
    private IFormView view;
    
    /**
     * 缓存脱敏字段列表的cacheKey
     */
    private static final String DESENSITIZE_FIELD = "desensitizeField";

    public PrivacyService(IFormView view) {
        this.view = view;
        innerLoadDesensitizeFieldMap(view);
    }

    /**
     * 从pageCache中获取脱敏字段列表
     * @param view 视图对象
     */
    private void innerLoadDesensitizeFieldMap(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String state = pageCache.get(DESENSITIZE_FIELD);
        // With no cached entry an empty map is started, so later puts do not meet a null map.
        if(state != null){
            desensitizeFieldMap = (Map<String, String>)SerializationUtils.fromJsonString(state, Map.class);
        }else{
            desensitizeFieldMap = new HashMap<>();
        }
    }

    /**
     * 缓存所有脱敏字段供解密使用
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setDesensitizeField(String fieldKey, DesensitizeField desensitizeField) {
        // A null field, entity number or property name returns without any change.
        if(desensitizeField == null) return;
        String entityNumber = desensitizeField.getEntityNumber();
        String propName = desensitizeField.getPropName();
        if (entityNumber == null || propName == null) return;
        // A missing locale falls back to the current language, and a missing operate type falls
        // back to FORM.
        String localeId = desensitizeField.getLocalId() != null? desensitizeField.getLocalId() : Lang.get().toString();
        String operateType = desensitizeField.getOperateType() != null? desensitizeField.getOperateType() : "FORM";
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        IDataEntityProperty desenProp = mainEntityType.findProperty(propName);
        IPrivacyEncryptService service = PrivacyDataCenterManager.getEncryptService();
        // Only with privacy enabled and the property found.
        if(PrivacyDataCenterManager.isEnable() && desenProp != null){
            boolean isDesen;
            // Password text properties are never desensitized. For FORM on a locale property the
            // check ignores locale and data row; other cases pass the locale and the field's
            // DynamicObject.
            if(desenProp instanceof TextProp && ((TextProp)desenProp).isPassword()){
                isDesen = false;
            }else if("FORM".equals(operateType) && desenProp instanceof ILocaleProperty){
                isDesen = service.isDesensitizeField(entityNumber, propName);
            }else{
                isDesen = service.isDesensitizeField(entityNumber, propName, localeId, desensitizeField.getDynamicObject());
            }
            if(isDesen){
                //校验下是否满足脱敏权限策略
                IPrivacyDataPermissionService permissionService = PrivacyDataCenterManager.getPermissionService();
                String strategy = permissionService.getDesensitizeStrategy(entityNumber, propName, operateType, desensitizeField.getDynamicObject());
                // A PLAINTEXT strategy from the permission service overrides desensitization, so
                // the field is not recorded.
                if("PLAINTEXT".equals(strategy)){
                    isDesen = false;
                }
                if(isDesen){
                    desensitizeFieldMap.put(fieldKey, entityNumber);
                    IPageCache pageCache = view.getService(IPageCache.class);
                    // The whole map is reserialized on each addition, so the cache entry stays in
                    // step with the map.
                    pageCache.put(DESENSITIZE_FIELD, SerializationUtils.toJsonString(desensitizeFieldMap));
                }
            }
        }
    }

    /**
     * 获取脱敏字段的属性对象，用于根据fieldKey获取密文以及解密
     * @param fieldKey 字段的key值
     * @return desenProp 密文属性或手输文本属性，用于解密数据
     */
    public IDataEntityProperty getDesenProp(String fieldKey) {
        // Returns null when the view or map is missing, when the key was never recorded, or when
        // the entity type has no property by that name; the lookup uses fieldKey itself as the
        // property name.
        if(view == null || desensitizeFieldMap == null){
            return null;
        }
        IDataEntityProperty desenProp = null;
        String entityNumber = desensitizeFieldMap.get(fieldKey);
        if(entityNumber != null){
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            desenProp = mainEntityType.findProperty(fieldKey);
        }
        return desenProp;
    }
}
