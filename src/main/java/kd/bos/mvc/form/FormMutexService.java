/*
 * Manages data mutex locks and per-user intent locks for one form or list view, keeping what each
 * page holds in that view's page cache so the locks can be released later. require resolves the
 * operation's mutex group and hands over to requireMutex. requireMutex frees the lock the page
 * already recorded, asks DataMutex for the new one and, on success, registers it for automatic
 * release and maps it to the page id in a shared distributed cache. releaseMutex and the private
 * release read the recorded entity, operation and object back from the page cache to undo all of
 * that. destoryLockingPage uses the same distributed cache to close the page and child pages
 * holding a lock owned by the current user, or to end the holder's session.
 */
package kd.bos.mvc.form;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.operate.IFormMutexService;
import kd.bos.form.operate.IntentMutexResult;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.operate.MutexInfo;
import kd.bos.form.operate.MutexResult;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.IntentLockInfo;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.pushservice.WebSocketIdReader;
import kd.bos.service.ServiceFactory;

/**
 * The only per-instance state is the view; everything needed to release a lock later lives in that
 * view's page cache or in the static distributed cache, so the record does not depend on this
 * object.
 */
public class FormMutexService implements IFormMutexService {

    private static final Log log = LogFactory.getLog(FormMutexService.class);

    /**
     * Page-cache key for the entity number of the single lock a page records; with the two keys
     * below it forms a triple that release acts on only when all three are non-blank, and clears
     * after a successful release.
     */
    private static final String ENTITY_KEY = "MUTEX_ENTITY_KEY";
    private static final String OPERATION_KEY = "MUTEX_OPER_KEY";
    private static final String OBJ_PKID = "MUTEX_OBJ_ID";
    /**本人意向锁相关*/
    private static final String HENTITY_ID = "HMUTEX_ENTITY_ID";
    /**
     * Together with HENTITY_ID, holds the entity and primary key of the last intent lock taken
     * through this view; releaseIntent reads this pair back.
     */
    private static final String HOBJ_PKID = "HMUTEX_OBJ_ID";

    /**抛exception相关常量*/
    private static final String MUTEX_REQUIRE_ERROR = "MUTEX_REQUIRE_ERROR";
    private static final String PROJECTNAME = "bos-form-mvc";
    /**
     * Prefix for page-cache entries mapping a primary key to its intent key, e.g. pkId 100 gives
     * the entry key "INTENTKEY_100".
     */
    private static final String INTENT_KEY = "INTENTKEY_";

    /**
     * Minutes after which a mobile lock held by the same user may be taken over; read once at
     * class load and parsed as a long on each check in enableReentrantMob.
     */
    private static String mobLockTimeOutMinute = System.getProperty("mutex.locktimeout.mob", "30");

    /**
     * Static, so shared by all instances and created on first use by getCache; it maps
     * page-relation keys to the page id that holds each lock.
     */
    private static DistributeSessionlessCache cache = null;

    private IFormView view;

    public FormMutexService(IFormView view) {
        this.view = view;
    }

    @Override
    public MutexResult require(String entityNum, Object pkId, String opKey, boolean isStrict) {
        MutexLockInfo requestInfo = new MutexLockInfo(String.valueOf(pkId), null, null, entityNum, opKey, isStrict, "default");
        MutexInfo lockInfo = createMutexInfo(requestInfo);
        // A blank group id means the operation is not under mutex control; that case is reported
        // as success without any lock being taken.
        String mutexGroupId = getMutexGroupId(entityNum, opKey);

        boolean opResult;
        MutexResult result = new MutexResult();
        if (StringUtils.isNotBlank(mutexGroupId)) {
            requestInfo.setGroupId(mutexGroupId);
            lockInfo.setGroupId(mutexGroupId);
            opResult = requireMutex(view, requestInfo, lockInfo);
        } else {
            opResult = true;
        }

        result.setSuccess(opResult);
        result.setLockInfo(lockInfo);
        // On failure the caller should inspect the returned lockInfo, which requireMutex has
        // filled with the current holder's client, session and user.
        if (!opResult) {
            result.setErrMsg(ResManager.loadKDString("申请失败，详情查看MutexResult.lockInfo对象",
                    "FormMutexService_6",
                    PROJECTNAME, new Object[0]));
        }

        // The span is opened and closed right around the tags, so it records the outcome of the
        // call rather than timing the lock request.
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create("Mutex", "FormMutexService.require",
                    EntityTraceHint.getHintDisLinkAPM())) {
                span.addLocaleTag("entityNum", entityNum);
                span.addLocaleTag("pkId", pkId);
                span.addLocaleTag("opKey", opKey);
                span.addLocaleTag("isStrict", isStrict);
                span.addLocaleTag("opResult", opResult);
                span.addLocaleTag("result", result);
            }
        }
        return result;
    }

    @Override
    public MutexResult releaseMutex() {
        // Behaves like the private release but wraps the outcome in a MutexResult and traces it;
        // with no recorded triple nothing is called and success is true.
        Objects.requireNonNull(view, ResManager.loadKDString("释放网络控制的表单不能为空。", "FormMutexService_2",
                PROJECTNAME, new Object[0]));
        IPageCache pageCache = view.getService(IPageCache.class);
        String entityKey = pageCache.get(ENTITY_KEY);
        String operKey = pageCache.get(OPERATION_KEY);
        String objId = pageCache.get(OBJ_PKID);
        boolean releaseRet = true;
        if (StringUtils.isNotBlank(entityKey) && StringUtils.isNotBlank(operKey) && StringUtils.isNotBlank(objId)) {
            try (DataMutex dataMutex = DataMutex.create()) {
                releaseRet = dataMutex.release(objId, entityKey, operKey);
                if (releaseRet) {
                    // Only after DataMutex confirms the release are the auto-release registration,
                    // the page-relation entry and the triple removed; on a false result they stay,
                    // so a later call tries again.
                    AutoReleaseLock.create().unRegister(objId, entityKey, operKey);
                    String group = getMutexGroupId(entityKey, operKey);
                    if (StringUtils.isNotBlank(group)) {
                        getCache().remove(getPageRelationKey(entityKey, group, objId));
                    }
                    // Clearing the triple makes a repeated call a no-op that reports success.
                    pageCache.put(ENTITY_KEY, null);
                    pageCache.put(OPERATION_KEY, null);
                    pageCache.put(OBJ_PKID, null);
                }
            } catch (IOException e) {
                ErrorCode ec =
                        new ErrorCode(MUTEX_REQUIRE_ERROR, String.format(ResManager.loadKDString("释放数据对象[ %1$s ]互斥锁出错,%2$s",
                                "FormMutexService_4",
                                PROJECTNAME, new Object[0]), objId, e.getMessage()));
                throw new KDException(e, ec, new Object[0]);
            }
        }
        MutexResult mutexResult = new MutexResult();
        mutexResult.setSuccess(releaseRet);

        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create("Mutex", "FormMutexService.releaseMutex",
                    EntityTraceHint.getHintDisLinkAPM())) {
                span.addLocaleTag("entityKey", entityKey);
                span.addLocaleTag("operKey", operKey);
                span.addLocaleTag("objId", objId);
                span.addLocaleTag("releaseRet", releaseRet);
            }
        }
        return mutexResult;
    }

    @Override
    public String getMutexGroupId(String entityNum, String opKey) {
        return MutexHelper.getMutexGroupId(entityNum, opKey);
    }

    /**
     * 本人意向锁
     * @param entityNum 单据标示
     * @param pkId      申请锁的数据Id
     */
    @Override
    public IntentMutexResult requireIntent(String entityNum, Object pkId) {
        IntentMutexResult result = new IntentMutexResult();
        requireIntent(view, entityNum, pkId, result);
        // Success is derived from the stored intent key, which requireIntent sets to null when
        // DataMutex refuses the intent.
        result.setSuccess(StringUtils.isNotBlank(result.getIntentKey()));
        return result;
    }

    /**
     * 本人意向互斥申请
     */
    private static void requireIntent(IFormView view, String entityNum, Object pkId, IntentMutexResult result) {
        try (DataMutex dataMutex = DataMutex.create()) {
            // Each request gets the current time and a fresh random key; releaseIntent can later
            // pass that key to release exactly this intent.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String intentKey = UUID.randomUUID().toString();
            IntentLockInfo lockInfo = dataMutex.requireIntent(String.valueOf(pkId), entityNum, timestamp, intentKey);
            if (lockInfo != null) {
                // 申请成功，则在表单页面缓存中记住该实体Id和主键值
                IPageCache pageCache = view.getService(IPageCache.class);
                // Only one entity and pk pair is kept per page, so a later intent overwrites it,
                // while the per-pk intent key entries accumulate.
                pageCache.put(HENTITY_ID, entityNum);
                pageCache.put(HOBJ_PKID, String.valueOf(pkId));
                pageCache.put(INTENT_KEY + pkId, intentKey);
            } else {
                intentKey = null;
            }
            result.setIntentKey(intentKey);
        } catch (IOException e) {
            ErrorCode ec =
                    new ErrorCode(MUTEX_REQUIRE_ERROR, String.format(ResManager.loadKDString("申请意向锁出错;error:%s",
                            "FormMutexService_5",
                            PROJECTNAME, new Object[0]), e.getMessage()));
            throw new KDException(e, ec, new Object[0]);
        }
    }

    @Override
    public IntentMutexResult releaseIntent(String intentKey) {
        IntentMutexResult result = new IntentMutexResult();
        releaseIntent(view, intentKey, result);
        return result;
    }

    /**
     * 释放本人意向锁
     * @param intentKey 本人意向锁唯一Key
     */
    private static void releaseIntent(IFormView view, String intentKey, IntentMutexResult result) {
        boolean release = false;
        try (DataMutex dataMutex = DataMutex.create()) {
            //处理列表页释放意向锁
            if (view instanceof IListView) {
                ListSelectedRowCollection selectedRows = ((IListView)view).getSelectedRows();
                for (ListSelectedRow selectedRow : selectedRows) {
                    String entityId = ((IListView)view).getBillFormId();
                    Object pkId = selectedRow.getPrimaryKeyValue();
                    release = dataMutex.releaseIntent(entityId, String.valueOf(pkId));
                }
            }

            //处理表单页释放意向锁
            IPageCache pageCache = view.getService(IPageCache.class);
            String entityId = pageCache.get(HENTITY_ID);
            String pkId = pageCache.get(HOBJ_PKID);
            // The recorded pair is released with the intent key when one is given, otherwise by
            // entity and pk alone.
            if (StringUtils.isNotBlank(entityId) && StringUtils.isNotBlank(pkId)) {
                if (StringUtils.isNotBlank(intentKey)) {
                    release = dataMutex.releaseIntent(entityId, pkId, intentKey);
                } else {
                    release = dataMutex.releaseIntent(entityId, pkId);
                }
            }
        } catch (IOException e) {
            // Failures are logged rather than thrown; the result then reports false unless an
            // earlier call in this method had already returned true.
            log.error("释放意向锁出错,error: %s", e.getMessage());
        }
        result.setSuccess(release);
    }

    @Override
    public MutexResult destoryLockingPage(String entityNum, Object pkId, String opKey, boolean ignoreActiveState, List<String> ignorePageIds) {
        MutexResult result = new MutexResult();
        result.setSuccess(true);
        MutexInfo mutexInfo = new MutexInfo();
        try (DataMutex dataMutex = DataMutex.create()) {
            String group = getMutexGroupId(entityNum, opKey);
            Map<String, String> info = dataMutex.getLockInfo(String.valueOf(pkId), group, entityNum);
            // No lock recorded for this object and group counts as success, as there is nothing to
            // destroy.
            if (info == null || info.isEmpty()) {
                return result;
            }
            String lockSessionId = info.get("GLOBALSESSION");
            String lockUserId = info.get("userid");
            String lockOpkeySetString = info.get("opkey");
            mutexInfo.setSessionId(lockSessionId);
            mutexInfo.setUserId(parseUserIdStr(lockUserId));
            mutexInfo.setGroupId(info.get("groupId"));
            mutexInfo.setEntityNumber(info.get("entityKey"));
            mutexInfo.setClient(info.get("client"));
            mutexInfo.setDataObjId(info.get("dataObjId"));

            // Only the user who holds the lock may clear it; the check compares the string form of
            // the current user id with the stored one.
            if (!StringUtils.equals(String.valueOf(RequestContext.get().getCurrUserId()), lockUserId)) {
                result.setSuccess(false);
                result.setErrMsg(ResManager.loadKDString("无法清理其它用户申请的锁。", "FormMutexService_0",
                        PROJECTNAME,
                        new Object[0]));
                return result;
            }

            List<String> socketIds = WebSocketIdReader.getWebSocketIds(RequestContext.get().getAccountId(),
                    lockSessionId);
            // Any open web socket for the lock's session means that session is still online, so
            // the page is spared unless ignoreActiveState is true.
            if (!ignoreActiveState && !socketIds.isEmpty()) {
                result.setSuccess(false);
                result.setErrMsg(ResManager.loadKDString("锁定页面的会话处于在线状态，无法销毁页面。", "FormMutexService_1",
                        PROJECTNAME, new Object[0]));
                return result;
            }

            // Every operation key stored on the lock is released, e.g. "save,submit" gives two
            // release calls for this object.
            if (StringUtils.isNotBlank(lockOpkeySetString)) {
                String[] opKeyArr = StringUtils.split(lockOpkeySetString, ",");
                for (String op : opKeyArr) {
                    dataMutex.release(String.valueOf(pkId), entityNum, op);
                }
            }

            FormService formService = ServiceFactory.getService(FormService.class);
            // The page id is read with the same key and opKey field that register wrote, so it is
            // found only when the lock came from a form view with a non-blank group.
            String pageId = (String) getCache().get(getPageRelationKey(entityNum, group, pkId.toString()), opKey);
            // ignorePageIds must not be null here; the four-argument overload passes an empty
            // list.
            log.info("ignorePageIds:{}", ignorePageIds.toString());
            // When the holding page is known and not excluded, its descendants are released first,
            // then the page itself; otherwise, if the lock belongs to another session, that whole
            // session is ended.
            if (pageId != null && pageId.length() > 0 && !ignorePageIds.contains(pageId)) {
                log.info("releaseRootPage, rootPageId: {}", pageId);
                List<String> childrenList = getChildrenPages(pageId);
                for (String child : childrenList) {
                    if (!ignorePageIds.contains(child)) {
                        formService.releaseRootPage(child, false);
                    }
                }
                formService.releaseRootPage(pageId, false);
            } else if (!RequestContext.get().getGlobalSessionId().equals(lockSessionId)) {
                log.info("sessionEnd: {}, userId: {}", lockSessionId, RequestContext.get().getCurrUserId());
                formService.sessionEnd(lockSessionId);
            }
            // Finally the requested operation's lock is released, even when it was already among
            // those released above.
            dataMutex.release(String.valueOf(pkId), entityNum, opKey);
        } catch (IOException e) {
            throwMutexCreateException(e);
        }

        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create("Mutex", "FormMutexService.destoryLockingPage",
                    EntityTraceHint.getHintDisLinkAPM())) {
                span.addLocaleTag("entityNum", entityNum);
                span.addLocaleTag("pkId", pkId);
                span.addLocaleTag("opKey", opKey);
                span.addLocaleTag("ignoreActiveState", ignoreActiveState);
                span.addLocaleTag("result", result);
            }
        }
        return result;
    }

    @Override
    public MutexResult destoryLockingPage(String entityNum, Object pkId, String opKey, boolean ignoreActiveState) {
        // Same as the five-argument form with no page excluded from release.
        return destoryLockingPage(entityNum, pkId, opKey, ignoreActiveState, Collections.emptyList());
    }

    /**
     * Collects every descendant of parentPageId within its root page. Example: with
     * child-to-parent entries B→A, C→B and D→A and parent A, the mapping becomes A:[B,D], B:[C],
     * and the result is B and D followed by C; order within one parent follows HashMap iteration.
     * A page with no show parameter or no children yields an empty list.
     */
    private List<String> getChildrenPages(final String parentPageId) {
        FormShowParameter showParameter = SessionManager.getCurrent().getFormShowParameter(parentPageId);
        if (showParameter == null) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>(10);
        String rootPageId = showParameter.getRootPageId();
        Map<String, String> childPageIds = RootPageCache.getPageIdsWithPid(rootPageId);
        Map<String, List<String>> tileMapping = new HashMap<>(childPageIds.size() + 1);
        tileMapping.put(rootPageId, new ArrayList<>(10));
        // 保证父页面一定有对应的子页面列表，避免取值为空
        tileMapping.put(parentPageId, new ArrayList<>(10));
        // 找出所有父子关系
        for (Map.Entry<String, String> keys : childPageIds.entrySet()) {
            String pageId = keys.getKey();
            String currentParentPageId = keys.getValue();
            // getOrDefault plus put creates each parent's list the first time it is seen and
            // appends to it afterwards.
            List<String> childList = tileMapping.getOrDefault(currentParentPageId, new ArrayList<>(3));
            childList.add(pageId);
            tileMapping.put(currentParentPageId, childList);
        }

        List<String> pageIds = tileMapping.get(parentPageId);
        if (pageIds.isEmpty()) {
            return Collections.emptyList();
        }

        findAllChild(tileMapping, parentPageId, result);
        return result;
    }

    // 找出子子关系，如子 孙 等
    private void findAllChild(Map<String, List<String>> tileMapping, String currentPageId, List<String> result) {
        final List<String> pageIds = tileMapping.get(currentPageId);
        if (pageIds == null || pageIds.isEmpty()) {
            return;
        } else {
            result.addAll(pageIds);
        }

        for (String pageId : pageIds) {
            findAllChild(tileMapping, pageId, result);
        }
    }

    /**
     * 申请锁，本地打标记，并注册自动清理
     *
     * @param view 操作控制的表单视图
     * @param info 要申请的加锁信息缓存对象
     * @return 申请成功：true 申请失败：false
     */
    private boolean requireMutex(IFormView view, MutexLockInfo requestInfo, MutexInfo info) {
        RequestContext rc = RequestContext.get();
        boolean isSuccess = true;
        String entityNumber = requestInfo.getEntityNumber();
        String opKey = requestInfo.getOperationKey();
        /**
         * 请求加锁前先释放当前页面已申请到的锁
         */
        release(view);
        // The page's previous lock is freed first because the page cache keeps only one triple;
        // overwriting it without this would leave the earlier lock out of reach of release.
        try (DataMutex dataMutex = DataMutex.create()) {
            String objId = requestInfo.getDataObjId();
            isSuccess = dataMutex.require(requestInfo);
            // 移动端锁超时时间处理
            if (!isSuccess && enableReentrantMob(RequestContext.get(), dataMutex.getLockInfo())) {
                // 锁定时间过期，则以非严格模式重新申请
                requestInfo.setStrict(false);
                // The retry keeps requestInfo switched to non-strict for the rest of the call.
                isSuccess = dataMutex.require(requestInfo);
            }
            // 失败时记录当前持锁者信息
            if (!isSuccess) {
                // After a failed require, getLockInfo describes the current holder; an empty or
                // missing map leaves info with only the requested fields.
                Map<String, String> lockedInfo = dataMutex.getLockInfo();
                if (lockedInfo == null || lockedInfo.isEmpty()) {
                    return isSuccess;
                }
                info.setClient(lockedInfo.get("client"));
                info.setSessionId(lockedInfo.get("GLOBALSESSION"));
                String userId = lockedInfo.get("userid");
                info.setUserId(parseUserIdStr(userId));
                return isSuccess;
            }
            // On success info records the current user, client and global session as the holder.
            info.setUserId(rc.getCurrUserId());
            info.setClient(rc.getClient());
            info.setSessionId(rc.getGlobalSessionId());
            if (view instanceof IListView) {
                // 列表暂不支持锁注册
                return isSuccess;
            }
            // 锁注册
            register(view, objId, entityNumber, opKey, requestInfo.getGroupId());

            // 在缓存中保存申请锁的实体Id和主键值，用于在关闭界面时释放
            IPageCache pageCache = view.getService(IPageCache.class);
            // These entries are what release and releaseMutex read back; list views return above,
            // so they never record a triple or a page relation here.
            pageCache.put(ENTITY_KEY, entityNumber);
            pageCache.put(OPERATION_KEY, opKey);
            pageCache.put(OBJ_PKID, objId);
        } catch (IOException e) {
            throwMutexCreateException(e);
        }
        return isSuccess;
    }

    /**
     * A user id that is null or not numeric, e.g. "abc", is logged and turned into -1 rather than
     * failing the call.
     */
    private long parseUserIdStr(String userId) {
        try {
            return Long.parseLong(userId);
        } catch (NumberFormatException e) {
            log.error(String.format("FormMutex_error, locked userId is %s", userId));
            // -1代表锁定userId传输错误
            return -1L;
        }
    }

    /**
     * Wraps a DataMutex I/O failure in a KDException carrying the mutex error code and the cause's
     * message.
     */
    private static void throwMutexCreateException(Exception e) {
        ErrorCode ec =
                new ErrorCode(MUTEX_REQUIRE_ERROR, String.format(ResManager.loadKDString("申请互斥锁出错;err:%s",
                        "FormMutexService_3",
                        PROJECTNAME, new Object[0]), e.getMessage()));
        throw new KDException(e, ec, new Object[0]);
    }

    /**
     * Allows a mobile lock held by the same user to be taken again once it is older than the
     * timeout. With the default of 30 minutes the limit is 30 × 60 × 1000 = 1,800,000 ms, so a
     * lock taken 31 minutes ago (1,860,000 ms) qualifies and one taken 29 minutes ago does not. A
     * lock held by another user or from a non-mobile client never qualifies.
     */
    private static boolean enableReentrantMob(RequestContext rc, Map<String, String> dataLockInfo) {
        if (dataLockInfo == null) {
            return false;
        }
        long userId = rc.getCurrUserId();
        long current = System.currentTimeMillis();
        long lockedTime = Long.parseLong(dataLockInfo.get("lockedTime"));
        if (!StringUtils.equals(String.valueOf(userId), dataLockInfo.get("userid"))) {
            return false;
        }
        return "mobile".equalsIgnoreCase(dataLockInfo.get("client")) && (current - lockedTime) > (
                Long.parseLong(mobLockTimeOutMinute) * 60 * 1000L);
    }

    /**
     * 去释放互斥锁
     *
     * @param view    当前操作的表单
     */
    private boolean release(IFormView view) {
        // Runs before each new request; returns true when no triple is recorded, and otherwise the
        // outcome of the DataMutex release.
        Objects.requireNonNull(view, ResManager.loadKDString("释放网络控制的表单不能为空。", "FormMutexService_2",
                PROJECTNAME, new Object[0]));
        IPageCache pageCache = view.getService(IPageCache.class);
        String entityKey = pageCache.get(ENTITY_KEY);
        String operKey = pageCache.get(OPERATION_KEY);
        String objId = pageCache.get(OBJ_PKID);
        boolean releaseRet = true;
        if (StringUtils.isNotBlank(entityKey) && StringUtils.isNotBlank(operKey) && StringUtils.isNotBlank(objId)) {
            try (DataMutex dataMutex = DataMutex.create()) {
                releaseRet = dataMutex.release(objId, entityKey, operKey);
                if (releaseRet) {
                    AutoReleaseLock.create().unRegister(objId, entityKey, operKey);
                    String group = getMutexGroupId(entityKey, operKey);
                    if (StringUtils.isNotBlank(group)) {
                        getCache().remove(getPageRelationKey(entityKey, group, objId));
                    }
                    pageCache.put(ENTITY_KEY, null);
                    pageCache.put(OPERATION_KEY, null);
                    pageCache.put(OBJ_PKID, null);
                }
            } catch (IOException e) {
                ErrorCode ec =
                        new ErrorCode(MUTEX_REQUIRE_ERROR, String.format(ResManager.loadKDString("释放数据对象[ %1$s ]互斥锁出错,%2$s",
                                "FormMutexService_4",
                                PROJECTNAME, new Object[0]), objId, e.getMessage()));
                throw new KDException(e, ec, new Object[0]);
            }
        }
        return releaseRet;
    }

    /**
     * 生成申请锁的缓存对象
     */
    private static MutexInfo createMutexInfo(MutexLockInfo requestLockInfo) {
        // Copies the identifying fields of the request; require overwrites the group id on both
        // objects once it resolves a non-blank group.
        MutexInfo info = new MutexInfo();
        info.setDataObjId(requestLockInfo.getDataObjId());
        info.setGroupId(requestLockInfo.getGroupId());
        info.setEntityNumber(requestLockInfo.getEntityNumber());
        info.setOperationKey(requestLockInfo.getOperationKey());
        return info;
    }

    private static void register(IFormView view, String dataObjId, String entityNumber, String opKey, String groupId) {
        // Auto-release registration happens for every form lock, but the page relation is stored
        // only for grouped operations, in a field named by opKey so several operations on one
        // object share one cache key.
        AutoReleaseLock.create().register(dataObjId, entityNumber, opKey);
        if (StringUtils.isNotBlank(groupId)) {
            getCache().put(getPageRelationKey(entityNumber, groupId, dataObjId),
                    opKey, view.getPageId(), getPageRelationTimeOut());
        }
    }

    private static Integer getPageRelationTimeOut() {
        // Read on every call from a system property, default 14400, and passed as the timeout of
        // each page-relation entry.
        return Integer.parseInt(System.getProperty("mutex.pagerelation.timeout_s", "14400"));
    }

    /**
     * Created on first use; the HA policy is built with both of its flags set to true.
     */
    private static DistributeSessionlessCache getCache() {
        if (cache != null) {
            return cache;
        }

        cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mutexHelper_pageRelation",
                new DistributeCacheHAPolicy(true, true));
        return cache;
    }

    private static String getPageRelationKey(String entityKey, String group, String objId) {
        // Example: account "acc1", entity "bill", group "g1" and object "100" give
        // "acc1_mutex_lastlockpage_bill_g1_100"; the account id keeps tenants apart in the shared
        // cache.
        String accountId = RequestContext.get().getAccountId();
        return accountId + "_mutex_lastlockpage_" + entityKey + "_" + group + "_" + objId;
    }
}
