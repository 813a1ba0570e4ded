/*
 * Opens a root form page and a bill list page beneath it in the demo session. It then calls
 * FormConfigFactory's revoke methods with user id lists, or with maps from app id to entity id,
 * and reads the result from each page's show parameter. getCancelRight is 1 after form rights are
 * revoked, and isCancelDataRight is true after data rights are. Before each test the demo user's
 * session is added to SessionQuery, and demo_bill is mapped to an app if it has none.
 */
package kd.bos.mvc.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import demo.DemoHost;
import demo.DemoMetadata;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.session.SessionInfo;
import kd.bos.session.SessionQuery;

/** F11: rights revoked from the open pages of given users, read back from the pages' show parameters. */
class RightsRevokeTest {

	/**
	 * The demo user alone, as the revoke calls take a list of user ids.
	 */
	private static final List<Long> USER = Collections.singletonList(DemoMetadata.USER_ID);

	@BeforeEach
	void register() {
		DemoMetadata.register();
		// Adds the demo user's session under demo_acct.
		SessionQuery.addSession("demo_acct", new SessionInfo(String.valueOf(DemoMetadata.USER_ID), "demo_session"));
		// Registered only while no app is mapped, so later tests reuse the mapping that is already
		// there.
		if (BizAppServiceHelp.getAppIdByFormNum("demo_bill") == null) {
			BizAppServiceHelp.register("demo_bill", "rr_app");
		}
	}

	/** The bill's app and the bill, as the revoking caller names them. */
	private static List<Map<String, String>> bill(String appId, String entityId) {
		// A null app id means demo_bill's mapped app; other_app gives a pair that matches no
		// mapping.
		return Collections.singletonList(Collections.singletonMap(appId == null ? BizAppServiceHelp.getAppIdByFormNum("demo_bill") : appId, entityId));
	}

	/** Opens a root form page and a bill list page under it. */
	private static void open(String rootPageId, String listPageId) {
		DemoHost.handle("open {\"formId\":\"demo_form\",\"pageId\":\"" + rootPageId + "\",\"rootPageId\":\"" + rootPageId + "\"}");
		// A list page for demo_bill whose root and parent is the form page.
		DemoHost.handle("open {\"@type\":\"kd.bos.list.ListShowParameter\",\"formId\":\"demo_bill_list\",\"billFormId\":\"demo_bill\",\"pageId\":\""
				+ listPageId + "\",\"rootPageId\":\"" + rootPageId + "\",\"parentPageId\":\"" + rootPageId + "\"}");
	}

	private static FormShowParameter page(String pageId) {
		return SessionManager.getCurrent().getFormShowParameter(pageId);
	}

	@Test
	void revokedRightsAreMarkedOnTheUsersOpenPages() {
		open("rr-root", "rr-list");
		FormConfigFactory.cancelShowFormRights(USER);
		assertEquals(1, page("rr-root").getCancelRight());
		assertEquals(1, page("rr-list").getCancelRight());

		FormConfigFactory.cancelShowFormDataRights(USER, bill(null, "demo_bill"));
		assertTrue(page("rr-list").isCancelDataRight());
		// The root form page is not a list page.
		assertFalse(page("rr-root").isCancelDataRight(), "data rights are marked on list pages only");
	}

	@Test
	void onlyTheGivenUsersAndEntitiesAreMarked() {
		open("rr-root2", "rr-list2");
		// The right app but the wrong entity, then the right entity under the wrong app; neither
		// marks the list page.
		FormConfigFactory.cancelShowFormDataRights(USER, bill(null, "demo_form"));
		FormConfigFactory.cancelShowFormDataRights(USER, bill("other_app", "demo_bill"));
		assertFalse(page("rr-list2").isCancelDataRight(), "another entity or app");

		// A page of another user's session.
		RequestContext.get().setUserId("1003");
		// A second session, for user 1003, on which rr-other is opened.
		RequestContext.get().setGlobalSessionId("rr_other_session");
		SessionQuery.addSession("demo_acct", new SessionInfo("1003", "rr_other_session"));
		DemoHost.handle("open {\"formId\":\"demo_form\",\"pageId\":\"rr-other\",\"rootPageId\":\"rr-other\",\"hasRight\":true}");
		// Back to the demo user and session before revoking.
		DemoMetadata.setContext();
		// 1004 has no open pages, and 1003 is not in the list, so only the demo user's pages are
		// marked.
		FormConfigFactory.cancelShowFormRights(Arrays.asList(DemoMetadata.USER_ID, 1004L));
		assertEquals(1, page("rr-root2").getCancelRight());
		assertEquals(0, page("rr-other").getCancelRight());
		// Takes no user list; rr-list2 is marked this time.
		FormConfigFactory.cancelShowFormDataRightsByAllUser(bill(null, "demo_bill"));
		assertTrue(page("rr-list2").isCancelDataRight(), "all users with a session");
	}
}
