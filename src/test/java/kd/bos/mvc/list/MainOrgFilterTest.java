/*
 * Checks main-org isolation on demo_bill in two ways. One is through opened list pages whose rows
 * depend on the orgs in which view is granted. The other calls MainOrgFilterUtil.getMainOrgQFilter
 * directly and compares the text of the filter it builds. Each test resets the grant to null,
 * meaning every org, in its finally block, and the first test also deletes the bill it stored.
 */
package kd.bos.mvc.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import demo.DemoMetadata;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.mvc.DemoPages;
import kd.bos.permission.api.PermissionServiceStandIn;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** L9: a list isolated by main org shows the bills of the orgs the user may view. */
class MainOrgFilterTest {

	/**
	 * Collects the bill numbers of the grid rows in row order. The billno cell's position comes
	 * from the page's dataindex map.
	 */
	private static List<String> billNos(JSONArray answer) {
		JSONObject page = (JSONObject) ListPages.action(answer, "setData");
		List<String> billNos = new ArrayList<>();
		for (Object row : page.getJSONArray("rows")) {
			billNos.add(((JSONArray) row).getString(page.getJSONObject("dataindex").getIntValue("billno")));
		}
		return billNos;
	}

	@Test
	void isolatedListShowsTheBillsOfThePermittedOrgs() {
		DemoMetadata.register();
		// The extra bill belongs to the settle org, so it appears only when the view grant is not
		// narrowed to the demo org.
		Object bill = DemoPages.store("demo_bill", null, "billno", "DB-L9", "totalamount", BigDecimal.ONE,
				"org", BusinessDataServiceHelper.loadSingleFromCache(DemoMetadata.SETTLE_ORG_ID, "bos_org", null));
		// With view granted only in ORG_ID, the list holds DB-0001 but not DB-L9.
		PermissionServiceStandIn.grantInOrgs(DemoMetadata.USER_ID, "demo_bill", DemoMetadata.VIEW, Arrays.asList(DemoMetadata.ORG_ID));
		try {
			List<String> inOrg = billNos(ListPages.open("l9", ",\"isolationOrg\":true"));
			assertTrue(inOrg.contains("DB-0001") && !inOrg.contains("DB-L9"), inOrg.toString());
			// A null org list grants view in every org. A new page id opens a fresh list, so the
			// narrowed result above is not reused.
			PermissionServiceStandIn.grantInOrgs(DemoMetadata.USER_ID, "demo_bill", DemoMetadata.VIEW, null);
			List<String> all = billNos(ListPages.open("l9-all", ",\"isolationOrg\":true"));
			assertTrue(all.contains("DB-0001") && all.contains("DB-L9"), all.toString());
		} finally {
			PermissionServiceStandIn.grantInOrgs(DemoMetadata.USER_ID, "demo_bill", DemoMetadata.VIEW, null);
			BusinessDataServiceHelper.delete("demo_bill", bill);
		}
	}

	@Test
	void dimensionScopeJoinsPermittedOrgsWithOrAndChosenOrgsWithAnd() {
		DemoMetadata.register();
		MainEntityType type = EntityMetadataCache.getDataEntityType("demo_bill");
		// With every org permitted, the result carries neither a filter nor an id list, so the
		// list is not restricted.
		MainOrgFilterResult all = MainOrgFilterUtil.getMainOrgQFilter(type, null, "org", "useorg", true, "demo_bill", null, true, null, null);
		assertNull(all.getMainOrgFilter(), "all orgs permitted: no filter");
		assertNull(all.getMainOrgIds());
		PermissionServiceStandIn.grantInOrgs(DemoMetadata.USER_ID, "demo_bill", DemoMetadata.VIEW, Arrays.asList(DemoMetadata.ORG_ID));
		try {
			MainOrgFilterResult permitted = MainOrgFilterUtil.getMainOrgQFilter(type, null, "org", "useorg", true, "demo_bill", null, true, null, null);
			// The permitted org ids go into both the main-org and use-org fields, and the two
			// conditions are joined with OR.
			assertEquals("(org in [100]) OR (useorg in [100])", permitted.getMainOrgFilter().toString());
			assertTrue(permitted.isNewMainOrgIds());
		} finally {
			PermissionServiceStandIn.grantInOrgs(DemoMetadata.USER_ID, "demo_bill", DemoMetadata.VIEW, null);
		}
		// The assist filter on useorg.id holds an empty value and 101. Only 101 reaches the
		// result, where it is joined with AND to the chosen org 100 on the main-org field.
		ControlFilter assist = new ControlFilter("useorg.id", new ArrayList<>(Arrays.asList("", "101")));
		MainOrgFilterResult chosen = MainOrgFilterUtil.getMainOrgQFilter(type, null, "org", "useorg", true, "demo_bill", null, false,
				Arrays.asList(DemoMetadata.ORG_ID), assist);
		assertEquals("(org in [100]) AND (useorg in [101])", chosen.getMainOrgFilter().toString());
		// A mutable list is passed in, so this check shows that the util builds its own values
		// instead of stripping the empty one in place.
		assertEquals(Arrays.asList("", "101"), assist.getValue(), "the control filter's own values are left as they were");
	}
}
