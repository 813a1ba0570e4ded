/*
 * Form-side data model that adds client grid state, client row selection, a one-shot cache expiry,
 * and script-exposed helpers. The helpers delegate loading of referenced data, user settings and
 * organization lookups to service helpers. Grid state comes from the client view proxy when the
 * model's services include one; otherwise a fresh, empty state is used.
 */
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AbstractGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class FormDataModel extends AbstractFormDataModel
{
  /**
   * Set by setCacheExpireAfter and consumed by the next updateCache call.
   */
  private boolean isCacheExpireAfter;

  public FormDataModel(String entityName, String pageId, Map<Class<?>, Object> services)
  {
    super(entityName, pageId, services);
  }

  public FormDataModel(String entityName, String pageId, Map<Class<?>, Object> services, String appId, String permissionItem)
  {
    super(entityName, pageId, services, appId, permissionItem);
  }

  public void setCacheExpireAfter(boolean value)
  {
    this.isCacheExpireAfter = value;
  }

  public void updateCache()
  {
    super.updateCache();
    // The expiry is applied once, after the base cache write, and the flag is reset so that later
    // updates do not apply it again.
    if (this.isCacheExpireAfter) {
      this.isCacheExpireAfter = false;
      cacheExpireAfter(CacheKeyUtil.getPageCacheKeyTimeout());
    }
  }

  AbstractGrid.GridState getGridState(String entryKey)
  {
    IClientViewProxy viewProxy = getService(IClientViewProxy.class);
    if (viewProxy == null) {
      // Without a proxy, a new empty state is built on each call and is not kept anywhere, so
      // state set through setEntryGridState does not persist in this case.
      return new AbstractGrid.GridState(entryKey, new HashMap());
    }
    return viewProxy.getEntryState(entryKey);
  }

  protected Map<String, Object> getEntryState(String entryKey)
  {
    return getGridState(entryKey).getState();
  }

  protected void setEntryGridState(String entryKey, Map<String, Object> state)
  {
    getGridState(entryKey).setState(state);
  }

  /**
   * The client grid selection is moved to the new current row as well, when there is a view proxy.
   */
  public void setEntryCurrentRowIndex(String entryKey, int row, boolean sendClientAction)
  {
    super.setEntryCurrentRowIndex(entryKey, row, sendClientAction);

    IClientViewProxy proxy = getService(IClientViewProxy.class);
    if (proxy != null) {
      proxy.selectRows(entryKey, new int[] { row }, row);
    }
  }

  @KSMethod
  public void fillReferenceData(Object[] dataEntitys, IDataEntityType dataEntityType)
  {
    BusinessDataReader.loadRefence(dataEntitys, dataEntityType);
  }

  @KSMethod
  public String getCurrUserSetting(String key)
  {
    // The current user ID from the request context is parsed as a long; a non-numeric ID throws
    // NumberFormatException.
    return UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()), key);
  }

  public boolean setCurrUserSetting(long userID, String key, String setting)
  {
    return UserConfigServiceHelper.setSetting(userID, key, setting);
  }

  @KSMethod
  public DynamicObject loadReferenceData(DynamicObjectType dt, Object pkValue)
  {
    // Single-key lookup done through the batch load; it returns null when the key is missing from
    // the result map.
    Map teMap = loadReferenceDataBatch(dt, new Object[] { pkValue });
    return (DynamicObject)teMap.get(pkValue);
  }

  @KSMethod
  public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, Object[] pkValues)
  {
    return BusinessDataReader.loadFromCache(pkValues, dt);
  }

  @KSMethod
  public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, List<QFilter> qFilters) {
    if (dt == null) {
      // A null type yields an empty map without querying. qFilters itself must be non-null,
      // because it is converted to an array.
      return new HashMap();
    }
    return BusinessDataServiceHelper.loadFromCache(dt, qFilters.toArray(new QFilter[0]));
  }

  @KSMethod
  public <T> Map<String, Object> getCompanyfromOrg(T org)
  {
    return OrgServiceHelper.getCompanyfromOrg(org);
  }

  @KSMethod
  public Map<String, Object> getOrgbyYzjorgId(String yzjorgId)
  {
    return OrgServiceHelper.getOrgbyYzjorgId(yzjorgId);
  }
}
