/*
 * Stores and reads each user's mobile location as JSON in a user setting, resolving the reported
 * city name to the id of an enabled city record. setLocation reads the stored location first and
 * queries city records only when there is no stored id or the city name changed. getCurrentCityId
 * checks the stored id against enabled cities and clears the setting when the id no longer
 * matches. Every method keys on the current request's user id, parsed as a long.
 */
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MobLocation;
import kd.bos.form.field.CityORMUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class MobLocationProvider {
    private static final Log log = LogFactory.getLog(MobLocationProvider.class);

    /**
     * Writes, reads and clears all use this key, so the three public methods share one stored
     * value.
     */
    private static String mobLocationKey = "moblocation";

    /**
     * 隐藏公有构造器
     */
    private MobLocationProvider() {
        // Only static methods exist, so no instance is ever created.
        super();
    }

    /**
     * 通过城市名称获取城市id，找不到时去掉末尾的“市”再查一次
     *
     * @param city 城市名称
     * @return 城市id，找不到时为null
     */
    private static String getCityId(String city) {
        // The exact name is tried first. Among matching enabled cities, the first row with a
        // non-null simplespell wins and rows without one are skipped.
        QFilter[] qfs = new QFilter[]{new QFilter("name", "=", city), new QFilter("enable", "=", "1"), new QFilter("iscity", "=", "1")};
        DynamicObjectCollection cities = CityORMUtil.getCityLists(qfs);
        if (cities.isEmpty()) {
            log.info(String.format("mobileformview - > setLocation : fullcity %s not find", city));
        } else {
            for (DynamicObject dynamicObject : cities) {
                Object simplespell = dynamicObject.get("simplespell");
                if (simplespell != null) {
                    String currentCityId = dynamicObject.getPkValue().toString();
                    log.info(String.format("mobileformview - > setLocation : cityId = %s ", currentCityId));
                    return currentCityId;
                }
            }
        }
        // Fallback: a trailing localised city suffix is removed and the query repeated, e.g. a
        // name ending in "市" is looked up without that last character.
        String newCity = city;
        if (city.endsWith(ResManager.loadKDString("市", "MobLocationProvider_0", "bos-form-mvc", new Object[0])))
            newCity = city.substring(0, city.length() - 1);
        QFilter[] qFilters = new QFilter[]{new QFilter("name", "=", newCity), new QFilter("enable", "=", "1"), new QFilter("iscity", "=", "1")};
        cities = CityORMUtil.getCityLists(qFilters);
        if (cities.isEmpty()) {
            log.info(String.format("mobileformview - > setLocation : city %s not find", newCity));
        } else {
            for (DynamicObject dynamicObject : cities) {
                Object simplespell = dynamicObject.get("simplespell");
                if (simplespell != null) {
                    String currentCityId = dynamicObject.getPkValue().toString();
                    log.info(String.format("mobileformview - > setLocation : cityId = %s ", currentCityId));
                    return currentCityId;
                }
            }
        }
        // Null means neither query found a usable row; setLocation then stores nothing.
        return null;
    }

    /**
     * 保存手机当前位置
     *
     * @param location 位置信息
     */
    public static void setLocation(Map<String, String> location) {
        log.info(String.format("mobileformview - > setLocation , params = %s", SerializationUtils.toJsonString(location)));
        MobLocation mobLocation = getMobLocation();
        String city = location.get("city");
        // A blank city stores nothing, so any earlier setting stays.
        if (StringUtils.isBlank(city)) {
            log.info(String.format("mobileformview - > setLocation : city is empty, params -> %s", SerializationUtils.toJsonString(location)));
            return;
        }
        // The stored id is reused only if it exists and the city name matches ignoring case.
        // Otherwise the name is resolved again, and an unresolved city returns without saving.
        if (mobLocation == null || !StringUtils.isNotBlank(mobLocation.getCityId()) || !city.equalsIgnoreCase(mobLocation.getCity())) {
            String newCityId = getCityId(city);
            if (StringUtils.isNotBlank(newCityId))
                location.put("cityId", newCityId);
            else
                return;
        } else {
            location.put("cityId", mobLocation.getCityId());
        }
        // The caller's whole map is saved with cityId added to it, so any extra keys it sent are
        // stored too and the caller sees the change.
        UserConfigServiceHelper.setSetting(Long.parseLong(RequestContext.get().getUserId()), mobLocationKey, SerializationUtils.toJsonString(location));
    }

    /**
     * 获取手机当前位置的缓存
     *
     * @return 缓存中存储的手机位置
     */
    public static MobLocation getMobLocation() {
        // A blank or missing setting gives null, which callers treat as no location.
        String setting = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()), mobLocationKey);
        if (StringUtils.isNotBlank(setting))
            return (MobLocation) SerializationUtils.fromJsonString(setting, MobLocation.class);
        return null;
    }

    /**
     * 获取当前城市的城市Id
     *
     * @return 城市Id，无有效城市时为0
     */
    public static long getCurrentCityId() {
        MobLocation mobLocation = getMobLocation();
        if (mobLocation != null && StringUtils.isNotBlank(mobLocation.getCityId())) {
            Long cityId = Long.parseLong(mobLocation.getCityId());
            // The stored id is accepted only while it is still an enabled city in
            // bd_admindivision. Otherwise the setting is cleared, and this call and later ones
            // return 0.
            DynamicObject cityDy = BusinessDataServiceHelper.loadSingleFromCache("bd_admindivision", "id,enable", new QFilter[]{new QFilter("id", "=", cityId), new QFilter("enable", "=", "1"), new QFilter("iscity", "=", "1")});
            if (cityDy != null)
                return cityId;
            else
                UserConfigServiceHelper.clearSetting(Long.parseLong(RequestContext.get().getUserId()), mobLocationKey);
        }
        return 0L;
    }
}
