/*
 * Drives the fx bill list with page requests, then polls the push log for the totals that
 * background tasks send and checks them against the totals a later request serves. Two further
 * tests call SummaryResultsCache directly on a PageCache, with no page open. The first test stores
 * three bills and deletes them in its finally block. pushes and sums read the push log of every
 * page and keep one page id's entries, sorting them so the order in which the tasks finish does
 * not matter.
 */
package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import demo.DemoMetadata;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.list.GroupBySummaryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;

/** L7: the totals of demo_fxbill_list are computed by background tasks (amount per currency) and pushed to the page. */
class AsyncSumTest {

	@Test
	void totalsArePushedPerCurrencyAndServedFromTheCache() throws InterruptedException {
		DemoMetadata.register();
		// Stores a second currency with id 8, so the bills fall into two currency groups: two
		// bills in the default currency and one in currency 8.
		DemoPages.store("bd_currency", 8L, "number", "USD");
		// Worked totals: qty is 1 + 2 + 4 = 7 over all bills, and amount per currency is 10.00 +
		// 5.00 = 15.00 and 7.00.
		Object[] pks = { bill("FX-1", DemoMetadata.CURRENCY_ID, "1", "10.00"), bill("FX-2", DemoMetadata.CURRENCY_ID, "2", "5.00"),
				bill("FX-3", 8L, "4", "7.00") };
		try {
			open("l7");
			String sumData = "setSumData";
			// The first answer carries an empty setSumData because the totals are left to the
			// dispatched tasks, not computed in this request.
			assertEquals(0, ((JSONArray) ListPages.action(ListPages.call("l7", "billlistap", "getSumData", "[]", "{}"), sumData)).size(),
					"nothing summed yet: the tasks are dispatched");
			// Waits for two pushes: one from the plain sum (g false, qty) and one from the
			// group-by sum (g true, amount per currency).
			List<Map<String, Object>> pushes = pushes("l7", 2);
			assertEquals("[{\"g\":false,\"k\":\"qty\",\"s\":1,\"v\":7}][{\"g\":true,\"k\":\"amount\",\"s\":1,\"v\":15.00},"
					+ "{\"g\":true,\"k\":\"amount\",\"s\":1,\"v\":7.00}]", sums(pushes, 0));
			assertEquals("setFieldSumData", pushes.get(0).get("action"));
			assertEquals("[\"" + DemoMetadata.USER_ID + "\"]", JSON.toJSONString(pushes.get(0).get("userIds")));
			// The second getSumData serves all three totals from the cache as one flat list
			// without the g flag: qty first, then the amount groups.
			assertEquals("[{\"k\":\"qty\",\"s\":1,\"v\":7},{\"k\":\"amount\",\"s\":1,\"v\":15.00},{\"k\":\"amount\",\"s\":1,\"v\":7.00}]",
					JSON.toJSONString(ListPages.action(ListPages.call("l7", "billlistap", "getSumData", "[]", "{}"), sumData), SerializerFeature.MapSortField));

			// Another filter drops the totals; asked again within 2 s of the last dispatch they are refused, later summed anew.
			ListPages.call("l7", "filtercontainerap", "search", "[{\"filter\":[{\"FieldName\":[\"billno\"],\"Value\":[\"FX-3\"]}]}]", "{}");
			// This request follows a new filter within 2 s of the first dispatch, so it is refused
			// with GroupBySummaryLimited instead of dispatching again.
			KDBizException refused = assertThrows(KDBizException.class, () -> ListPages.call("l7", "billlistap", "getSumData", "[]", "{}"));
			assertEquals("GroupBySummaryLimited", refused.getErrorCode().getCode());
			// Sleeps 2100 ms, just past the 2 s window, so the next request may dispatch anew.
			Thread.sleep(2100);
			ListPages.call("l7", "billlistap", "getSumData", "[]", "{}");
			// Pushes accumulate per page, so the new pair sits at indexes 2 and 3; with only FX-3
			// left, qty is 4 and the one amount group is 7.00.
			pushes = pushes("l7", 4);
			assertEquals("[{\"g\":false,\"k\":\"qty\",\"s\":1,\"v\":4}][{\"g\":true,\"k\":\"amount\",\"s\":1,\"v\":7.00}]",
					sums(pushes, 2));
		} finally {
			// Deletes the bills even when an assertion fails, so other demo_fxbill tests see no
			// extra rows.
			BusinessDataServiceHelper.delete("demo_fxbill", pks);
		}
	}

	@Test
	void timedOutTotalsAreKeptAsOneElementListsUnderTheFieldsOwnKey() {
		DemoMetadata.register();
		// A cache with its own page id, keyed by billlistap, with amount as the group-by field.
		SummaryResultsCache cache = new SummaryResultsCache(new PageCache("l7-timeout"), "billlistap", Arrays.asList("amount"));
		// Both fields are marked timed out; the result names the entry field with its dot turned
		// into an underscore.
		List<SummaryResult> sent = cache.cacheAsyncTimeoutResult(Arrays.asList("entryentity.qty", "amount"));
		assertEquals("entryentity_qty", sent.get(0).getFieldName());
		// The timed-out entry is stored under the original dotted key, not the underscored name.
		assertEquals(1, cache.getGroupByAsyncResults("entryentity.qty").size());
		// A timed-out field counts as summed: it is served from the cache and not dispatched again.
		List<SummaryResult> served = cache.getGroupBySummaryResults(new GroupByDispatcherContext(Arrays.asList("amount"), null, "l7-timeout",
				"l7-timeout", EntityMetadataCache.getDataEntityType("demo_fxbill"), null));
		// The single result is the timeout placeholder, so it has no precision and no computed
		// total.
		assertEquals(1, served.size());
		assertNull(served.get(0).getNumberPrecision());
	}

	/** A later request for a field that needs no task leaves the totals another field has cached. */
	@Test
	void placeholdersKeepTheTotalsCachedBefore() {
		DemoMetadata.register();
		PageCache page = new PageCache("l7-kept");
		// A first cache on the same PageCache stores a computed amount total of 15.00.
		new SummaryResultsCache(page, "billlistap", Arrays.asList("amount")).cacheGroupByAsyncResult(
				Arrays.asList(new GroupBySummaryResult("amount", new NumberPrecision(2, null, false, new BigDecimal("15.00")), 1)));
		// A second cache on the same page sees what the first stored, because both read and write
		// the shared PageCache.
		SummaryResultsCache cache = new SummaryResultsCache(page, "billlistap", Arrays.asList("amount", "qty"));
		cache.getGroupBySummaryResults(new GroupByDispatcherContext(Arrays.asList("qty"), null, "l7-kept", "l7-kept",
				EntityMetadataCache.getDataEntityType("demo_fxbill"), null));
		assertNull(cache.getGroupByAsyncResults("qty").get(0).getNumberPrecision(), "qty is summed by no task: a placeholder");
		assertEquals(new BigDecimal("15.00"), cache.getGroupByAsyncResults("amount").get(0).getNumberPrecision().getResult());
	}

	/**
	 * Opens demo_fxbill_list as a root page and loads it; a non-null "cancel" in the config means
	 * opening was refused, and the config text becomes the failure message.
	 */
	static void open(String pageId) {
		JSONObject config = DemoPages.config("demo_fxbill_list", pageId, ListPages.fields("demo_fxbill", pageId, ""));
		assertTrue(config.get("cancel") == null, config.toJSONString());
		ListPages.call(pageId, "", "loadData", "[]", "{}");
	}

	/**
	 * Amounts are passed as strings so BigDecimal keeps their scale: "10.00" plus "5.00" sums to
	 * 15.00, not 15.
	 */
	private static Object bill(String billNo, long currencyId, String qty, String amount) {
		return DemoPages.store("demo_fxbill", null, "billno", billNo, "currency",
				BusinessDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency", null), "qty", new BigDecimal(qty), "amount", new BigDecimal(amount));
	}

	/** The totals of two pushes from the given one on (the sum task's first: both tasks run at once). */
	@SuppressWarnings("unchecked")
	private static String sums(List<Map<String, Object>> pushes, int from) {
		List<String> sums = new ArrayList<>();
		for (Map<String, Object> push : pushes.subList(from, from + 2)) {
			sums.add(JSON.toJSONString(((Map<String, Object>) push.get("param")).get("sumData"), SerializerFeature.MapSortField));
		}
		// Natural string order puts the push with g false before the one with g true, since "f"
		// sorts before "t", which fixes the concatenation the tests expect.
		sums.sort(null);
		return String.join("", sums);
	}

	/** The pushes of the page, waiting until there are count of them. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> pushes(String pageId, int count) throws InterruptedException {
		List<Map<String, Object>> found = new ArrayList<>();
		// Polls every 50 ms for up to 100 rounds, about 5 s, rebuilding the list each round; it
		// returns whatever matched when time ran out, which may be fewer than count.
		for (int i = 0; i < 100 && found.size() < count; i++) {
			Thread.sleep(50);
			found.clear();
			for (Map<String, Object> push : PushServiceHelper.getSentActions()) {
				if (pageId.equals(((Map<String, Object>) push.get("param")).get("pageId"))) {
					found.add(push);
				}
			}
		}
		return found;
	}
}
