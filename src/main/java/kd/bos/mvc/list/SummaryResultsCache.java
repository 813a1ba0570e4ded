/*
 * Stores and reads list totals in a page cache, with every key prefixed by preKey. Plain totals
 * sit in the "tfbd" entry and take their precision from the "fbd" entry when written. Group-by
 * totals are kept as one entry per field under a "_FieldSumData_" key. On a cache miss the getters
 * start a SumDispatcher or GroupByDispatcher, but first pass a throttle that rejects a second
 * dispatch of the same kind within 2000 ms. Timeout results and null-valued placeholders are
 * written so that fields without a computed total still get a cache entry.
 */
package kd.bos.mvc.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AmountPrecision;
import kd.bos.entity.datamodel.DecimalPrecision;
import kd.bos.entity.datamodel.IntegerPrecision;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.AsyncSummaryEnum;
import kd.bos.entity.list.GroupByField;
import kd.bos.entity.list.GroupBySummaryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.TimeoutSummaryResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;

import org.jetbrains.annotations.NotNull;

class SummaryResultsCache {
	private static final String TWO_PLACEHOLDER = "%s_%s";
	private static final String BOS_FORM_MVC = "bos-form-mvc";
    /**
     * Shared store for every entry this class reads and writes; all keys begin with preKey, which
     * keeps one list's entries apart from another's.
     */
    private IPageCache pageCache;
    private String preKey;
    /**
     * Used only by cacheGroupByAsyncResult, to decide which fields get a placeholder; the getter
     * below reads its fields from its context instead.
     */
    private List<String> groupBySumFields = new ArrayList<>(10);

    SummaryResultsCache(IPageCache pageCache, String preKey, List<String> groupBySumFields) {
        this.pageCache = pageCache;
        this.preKey = preKey;
        this.groupBySumFields = groupBySumFields;
    }

    /**
     * Returns cached totals when the "tfbd" entry holds at least one result. Otherwise it
     * throttles, dispatches a sum computation and returns an empty list, so the dispatch's results
     * never come back from this call.
     */
    List<SummaryResult> getSummaryResults(SumDispatcherContext sumDispatcherContext) {
        if (!sumDispatcherContext.getSumFields().isEmpty()) {
            List<SummaryResult> cachedSummaryResults = getCachedSummaryResults();
            // An empty cached list counts as a miss, so caching an empty list does not stop a new
            // dispatch.
            if (!cachedSummaryResults.isEmpty()) {
                return cachedSummaryResults;
            }

            // If this throws because of the throttle, no dispatch happens.
            checkSumEvic();
            new SumDispatcher(sumDispatcherContext).dispatch();
        }

        return new ArrayList<>(0);
    }

    /**
     * Before overwriting "tfbd", each result whose field name also appears in the "fbd" results
     * gets that entry's precision, sign, sign display and format, but keeps its own computed
     * value. Example: if "fbd" holds an AmountPrecision with precision 2 for "amount", an incoming
     * "amount" total of 12.345 becomes a new AmountPrecision with precision 2 and value 12.345.
     * Fields with no match keep their own precision.
     */
    void cacheSummaryResults(List<SummaryResult> summaryResults) {
        if (!summaryResults.isEmpty()) {
            Map<String, NumberPrecision> numberPrecisionMap = new HashMap<>(16);
            List<SummaryResult> pageSummaryResults = getPageSyncSummaryResults();
            for (SummaryResult summaryResult : pageSummaryResults) {
                numberPrecisionMap.put(summaryResult.getFieldName(), summaryResult.getNumberPrecision());
            }

            for (SummaryResult summaryResult : summaryResults) {
                NumberPrecision numberPrecision = numberPrecisionMap.get(summaryResult.getFieldName());
                if (numberPrecision != null) {
                    BigDecimal result = summaryResult.getNumberPrecision().getResult();
                    if (numberPrecision instanceof AmountPrecision) {
                        summaryResult.setNumberPrecision(new AmountPrecision(numberPrecision.getPrecision(), numberPrecision.getSign(), numberPrecision.isShowSign(), result, numberPrecision.getFormatObject()));
                    } else if (numberPrecision instanceof DecimalPrecision) {
                        summaryResult.setNumberPrecision(new DecimalPrecision(numberPrecision.getPrecision(), numberPrecision.getSign(), numberPrecision.isShowSign(), result, numberPrecision.getFormatObject()));
                    } else if (numberPrecision instanceof IntegerPrecision) {
                        summaryResult.setNumberPrecision(new IntegerPrecision(numberPrecision.getPrecision(), numberPrecision.getSign(), numberPrecision.isShowSign(), result, numberPrecision.getFormatObject()));
                    } else {
                        summaryResult.setNumberPrecision(new NumberPrecision(numberPrecision.getPrecision(), numberPrecision.getSign(), numberPrecision.isShowSign(), result));
                    }
                }
            }
        }

        // Runs for an empty list too, so an empty list replaces any cached totals.
        putSummaryResults(summaryResults);
    }

    /**
     * Fields that already have a per-field entry reuse it. The remaining fields go to one
     * GroupByDispatcher run. Fields found in neither place get a GroupBySummaryResult with a null
     * value, which is both returned and cached. Example: for fields [a, b, c], with a cached and
     * the dispatch reporting a GroupByField whose sums are [b], the method returns a's cached
     * results plus a placeholder for c and caches only c's placeholder. Dispatched values are not
     * added to the returned list.
     */
    List<SummaryResult> getGroupBySummaryResults(GroupByDispatcherContext groupByDispatcherContext) {
    	// This local shadows the field of the same name.
    	List<String> groupBySumFields = groupByDispatcherContext.getSumFields();
        int size = groupBySumFields.size();
        List<SummaryResult> summaryResults = new ArrayList<>(size);
        if (!groupBySumFields.isEmpty()) {
            List<String> finalGroupBySumFields = new ArrayList<>(size);
            List<String> hasSumFields = new ArrayList<>(size);
            for (String groupBySumField : groupBySumFields) {
                List<SummaryResult> asyncResults = getGroupByAsyncResults(groupBySumField);
                if (asyncResults != null) {
                    hasSumFields.add(groupBySumField);
                    summaryResults.addAll(asyncResults);
                } else {
                    finalGroupBySumFields.add(groupBySumField);
                }
            }
            List<SummaryResult> asyncSummaryResults = new ArrayList<>(finalGroupBySumFields.size());

            if (!finalGroupBySumFields.isEmpty()) {

                // The throttle runs only when some field is uncached, so fully cached reads are
                // never rejected.
                checkGroupByEvic();
                List<DispatchResult> dispatchResults = new GroupByDispatcher(groupByDispatcherContext).dispatch();
                for (DispatchResult dispatchResult : dispatchResults) {
                    // Only GroupByDispatchResult entries count. Their sum fields are marked as
                    // handled, so they get no placeholder.
                    if (dispatchResult instanceof GroupByDispatchResult) {
                        GroupByField groupByField = ((GroupByDispatchResult) dispatchResult).getGroupByField();
                        for (String sum : groupByField.getSums()) {
                            hasSumFields.add(sum);
                        }
                    }
                }

            }

            for (String groupBySumField : groupBySumFields) {
                if (!hasSumFields.contains(groupBySumField)) {
                    GroupBySummaryResult emptySummaryResult = new GroupBySummaryResult(groupBySumField, null, SummaryType.SUM.getValue());
                    asyncSummaryResults.add(emptySummaryResult);
                    summaryResults.add(emptySummaryResult);
                }
            }

            if (!asyncSummaryResults.isEmpty()) {
                // This also writes placeholders for fields in the constructor's list that still
                // have no entry.
                cacheGroupByAsyncResult(asyncSummaryResults);
            }
        }
        return summaryResults;
    }

    private void checkSumEvic() {
        checkEvic("sum");
    }

    private void checkGroupByEvic() {
        checkEvic("groupby");
    }

    /**
     * Rejects a dispatch that starts within 2000 ms of the last accepted one of the same kind.
     * Example: an accepted call at time 0 stores 0; a call at 1500 gives elapsed 1500 ≤ 2000 and
     * throws; a call at 2500 passes and stores 2500.
     */
    private void checkEvic(String key) {
        String lasttime = getLasttime(key);
        if (lasttime != null) {
            long elapsed = System.currentTimeMillis()-Long.parseLong(lasttime);
            if(elapsed <= 2000) {
            	throw new KDBizException(new ErrorCode("GroupBySummaryLimited", ResManager.loadKDString("系统因操作频繁关闭合计，可手动点击【计算合计】按钮触发列表合计。", "SummaryResultsCache_0", BOS_FORM_MVC, new Object[0])), new Object[0]);
            }
        }

        // Reached only when the check passes. A rejected call leaves the stored time unchanged, so
        // the window keeps counting from the last accepted dispatch.
        putLastTime(key);
    }

    @NotNull
    private String getLasttime_4_setFieldSumDataKey(String key) {
        return preKey + "_lasttime_4_setFieldSumData_" + key;
    }

    private void putLastTime(String key) {
        pageCache.put(getLasttime_4_setFieldSumDataKey(key), String.valueOf(System.currentTimeMillis()));
    }

    private String getLasttime(String key) {
        return pageCache.get(getLasttime_4_setFieldSumDataKey(key));
    }

    String getCachedSummaryResultsKey() {
        return String.format(TWO_PLACEHOLDER, preKey, "tfbd");
    }

    void putSummaryResults(List<SummaryResult> summaryResults) {
        String cacheKey = getCachedSummaryResultsKey();
        // A null list leaves the existing entry in place.
        if(summaryResults != null){
        	pageCache.put(cacheKey, SerializationUtils.toJsonString(summaryResults));
        }
    }

    /**
     * Returns an empty list when the entry is missing. If deserializing yields null, that null is
     * returned as is. Each deserialized precision gets the current user's FormatObject, so
     * formatting follows the user making the request.
     */
    List<SummaryResult> getCachedSummaryResults() {
        String cacheKey = getCachedSummaryResultsKey();
        if (pageCache.get(cacheKey) == null) {
            return new ArrayList<>(0);
        }
        List<SummaryResult> results = SerializationUtils.fromJsonStringToList(pageCache.get(cacheKey), SummaryResult.class);
        if(results != null){
            // 这里对格式进行优化
            FormatObject formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
            for (SummaryResult summaryResult : results) {
                summaryResult.getNumberPrecision().setFormatObject(formatObject);
            }
        }
        return results;
    }


    String getPageSyncSummaryResultsKey() {
        return String.format(TWO_PLACEHOLDER, preKey, "fbd");
    }

    /**
     * Reads the "fbd" entry in the same way; cacheSummaryResults takes its precisions from here.
     */
    List<SummaryResult> getPageSyncSummaryResults() {
        String cacheKey = getPageSyncSummaryResultsKey();
        if (pageCache.get(cacheKey) == null) {
            return new ArrayList<>();
        }
        List<SummaryResult> results = SerializationUtils.fromJsonStringToList(pageCache.get(cacheKey), SummaryResult.class);

        if(results != null){
            // 这里对格式进行优化
            FormatObject formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
            for (SummaryResult summaryResult : results) {
                summaryResult.getNumberPrecision().setFormatObject(formatObject);
            }
        }
        return results;
    }

    private String getFieldSumDataKey() {
        return preKey + "_FieldSumData_";
    }

    /**
     * Returns null, not an empty list, when the entry is missing or blank;
     * getGroupBySummaryResults and cacheGroupByAsyncResult treat null as uncached.
     */
    List<SummaryResult> getGroupByAsyncResults(String groupBySumField) {
        List<SummaryResult> summaryResults = null;
        String sumDataStr = pageCache.get(getFieldSumDataKey() + groupBySumField);
        if (StringUtils.isNotBlank(sumDataStr)) {
            summaryResults = SerializationUtils.fromJsonStringToList(sumDataStr, GroupBySummaryResult.class);
        }

        return summaryResults;
    }

    /**
     * Keeps only results of type SUM, grouped by field name. Each field's list replaces that
     * field's previous entry, and results of other types are dropped.
     */
    void cacheGroupByAsyncResult(List<SummaryResult> summaryResults) {
        Map<String, List<SummaryResult>> cachedSummaryResultMap = new HashMap<>(16);
        for (SummaryResult summaryResult : summaryResults) {
            if (summaryResult.getSummary() == SummaryType.SUM.getValue()) {
                List<SummaryResult> summaryResultList = cachedSummaryResultMap.get(summaryResult.getFieldName());
                if (summaryResultList == null) {
                    summaryResultList = new ArrayList<>(10);
                    cachedSummaryResultMap.put(summaryResult.getFieldName(), summaryResultList);
                }

                summaryResultList.add(summaryResult);
            }
        }

        for (Map.Entry<String, List<SummaryResult>> cachedSummaryResultsEntry : cachedSummaryResultMap.entrySet()) {
            pageCache.put(getFieldSumDataKey() + cachedSummaryResultsEntry.getKey(), SerializationUtils.toJsonString(cachedSummaryResultsEntry.getValue()));
        }

        // Every field in the constructor's list that got no SUM result here and holds no cached
        // result is written as a placeholder.
        for (String groupBySumField : groupBySumFields) {
            List<SummaryResult> summaryResultsList = cachedSummaryResultMap.get(groupBySumField);
            if (summaryResultsList == null && getGroupByAsyncResults(groupBySumField) == null) {
                List<SummaryResult> wrapSumResultList = new ArrayList<>(1);
                wrapSumResultList.add(new GroupBySummaryResult(groupBySumField, null, SummaryType.SUM.getValue()));
                pageCache.put(getFieldSumDataKey() + groupBySumField, SerializationUtils.toJsonString(wrapSumResultList));
            }
        }

    }

    /**
     * Timeout results go through cacheSummaryResults, so they replace the whole "tfbd" entry.
     */
    void cacheSyncTimeoutResult(List<String> sumFields) {
        cacheSummaryResults(createTimeoutResults(sumFields));
    }

    /**
     * Writes each timeout result as a one-element list under its field's entry and returns the
     * results. The cache key uses the field name as passed in, while the result's name has dots
     * turned into underscores. Example: "entry.amount" is stored under preKey +
     * "_FieldSumData_entry.amount", holding a result named "entry_amount".
     */
    List<SummaryResult> cacheAsyncTimeoutResult(List<String> sumFields) {
        List<SummaryResult> timeoutResults = createTimeoutResults(sumFields);
        // Index i lines up with sumFields, because createTimeoutResults builds exactly one result
        // per field in the same order.
        for (int i = 0; i < timeoutResults.size(); i++) {
            List<SummaryResult> wrapSumResultList = new ArrayList<>(1);
            wrapSumResultList.add(timeoutResults.get(i));
            pageCache.put(getFieldSumDataKey() + sumFields.get(i), SerializationUtils.toJsonString(wrapSumResultList));
        }

        return timeoutResults;
    }


    /**
     * Builds one SUM-type TimeoutSummaryResult per field, with a null value and TIMEOUT status,
     * replacing each '.' in the field name with '_'.
     */
    private List<SummaryResult> createTimeoutResults(List<String> sumFields) {
        List<SummaryResult> summaryResults = new ArrayList<>(10);
        int size = sumFields.size();
        for (int i = 0; i < size; i++) {
            TimeoutSummaryResult timeoutSummaryResult = new TimeoutSummaryResult(sumFields.get(i).replace('.', '_'), null, SummaryType.SUM.getValue(), AsyncSummaryEnum.TIMEOUT);
            summaryResults.add(timeoutSummaryResult);
        }
        return summaryResults;
    }
}
