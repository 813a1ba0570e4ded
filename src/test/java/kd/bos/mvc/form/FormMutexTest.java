/*
 * Exercises the mutex service each page exposes, for data locks and intent locks on demo_form, as
 * a plugin would call it. Each test opens its own root and child pages and uses its own object
 * ids. Each test checks both the result objects and the keys the service writes into the locking
 * page's cache. The ownership checks switch the request context to another user id and restore the
 * demo context in a finally block, so the following steps run as the demo user again.
 */
package kd.bos.mvc.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import demo.DemoMetadata;
import kd.bos.context.RequestContext;
import kd.bos.form.IPageCache;
import kd.bos.form.operate.IFormMutexService;
import kd.bos.form.operate.IntentMutexResult;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.operate.MutexResult;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.SessionManager;

/** F10: data locks taken and released through the pages' mutex service, as a plugin calls it. */
class FormMutexTest {

	@BeforeEach
	void register() {
		DemoMetadata.register();
		// Runs before each test, after the metadata is registered; every lock request below uses
		// demo_form with the modify key, so they all fall in this mx_edit group.
		MutexHelper.registerMutexGroup("demo_form", "modify", "mx_edit");
	}

	/** Opens and loads a root page and its child pages. */
	private static void open(String rootPageId, String... pageIds) {
		// The root page names itself as its root and has no parent; each child below names it as
		// both root and parent.
		DemoPages.config("demo_form", rootPageId, ",\"rootPageId\":\"" + rootPageId + "\"");
		for (String pageId : pageIds) {
			DemoPages.open("demo_form", pageId, ",\"rootPageId\":\"" + rootPageId + "\",\"parentPageId\":\"" + rootPageId + "\"");
		}
	}

	private static IFormMutexService mutex(String pageId) {
		// The service comes from the page's own view, so each require or release acts for that
		// page.
		return DemoPages.view(pageId).getService(IFormMutexService.class);
	}

	private static IPageCache cache(String pageId) {
		// The session's cache for the page, where the service records the object id, the operation
		// key and the intent keys.
		return SessionManager.getCurrent().getPageCache(pageId);
	}

	@Test
	void lockHeldByOnePageUntilReleasedAndDestroyedByItsOwner() {
		open("mx-root", "mx-a", "mx-b");
		assertTrue(mutex("mx-a").require("demo_form", 501L, "modify", true).isSuccess());
		assertEquals("501", cache("mx-a").get("MUTEX_OBJ_ID"));
		assertEquals("modify", cache("mx-a").get("MUTEX_OPER_KEY"));
		// Both pages run as the same user, so this refusal comes from mx-a holding 501, not from a
		// user check; the lock info still names the demo user.
		MutexResult refused = mutex("mx-b").require("demo_form", 501L, "modify", true);
		assertFalse(refused.isSuccess());
		assertEquals(DemoMetadata.USER_ID, refused.getLockInfo().getUserId());
		assertTrue(mutex("mx-a").releaseMutex().isSuccess());
		assertNull(cache("mx-a").get("MUTEX_OBJ_ID"));
		assertTrue(mutex("mx-b").require("demo_form", 501L, "modify", true).isSuccess());

		// The intent key is cached under INTENTKEY_ followed by the object id, here INTENTKEY_502.
		IntentMutexResult intent = mutex("mx-a").requireIntent("demo_form", 502L);
		assertTrue(intent.isSuccess());
		assertEquals(intent.getIntentKey(), cache("mx-a").get("INTENTKEY_502"));
		assertTrue(mutex("mx-a").releaseIntent(intent.getIntentKey()).isSuccess());

		// The owner destroys the page that holds the lock: the page is released and the lock freed.
		assertTrue(mutex("mx-root").destoryLockingPage("demo_form", 501L, "modify", false).isSuccess());
		// mx-b took 501 in the earlier step, so mx-b is the page destroyed and its show parameter
		// is gone from the session.
		assertNull(SessionManager.getCurrent().getFormShowParameter("mx-b"));
		assertTrue(mutex("mx-a").require("demo_form", 501L, "modify", true).isSuccess());
	}

	@Test
	void lockRulesForGroupsOtherUsersAndAPagesPreviousLock() {
		open("mx-root2", "mx-c", "mx-d");
		assertTrue(mutex("mx-c").require("demo_form", 512L, "modify", true).isSuccess());
		// mx-c has not released 512; the next line's success for mx-d shows that this second
		// request gave it up.
		assertTrue(mutex("mx-c").require("demo_form", 513L, "modify", true).isSuccess());
		assertTrue(mutex("mx-d").require("demo_form", 512L, "modify", true).isSuccess(), "a page's new lock frees its previous one");

		IntentMutexResult intent = mutex("mx-c").requireIntent("demo_form", 514L);
		// From here the requests come from user 1002, while the intent on 514 and the lock on 513
		// belong to the demo user.
		RequestContext.get().setUserId("1002");
		try {
			assertFalse(mutex("mx-d").requireIntent("demo_form", 514L).isSuccess());
			MutexResult notOwner = mutex("mx-d").destoryLockingPage("demo_form", 513L, "modify", false);
			assertFalse(notOwner.isSuccess());
			assertEquals("无法清理其它用户申请的锁。", notOwner.getErrMsg());
		} finally {
			// Restores the demo user even if an assertion above fails, so the intent can be
			// released by its owner.
			DemoMetadata.setContext();
		}
		assertTrue(mutex("mx-c").releaseIntent(intent.getIntentKey()).isSuccess());

		// The last argument lists pages to leave open; mx-c holds 513, so only its lock is freed.
		assertTrue(mutex("mx-root2").destoryLockingPage("demo_form", 513L, "modify", false, Collections.singletonList("mx-c")).isSuccess());
		assertNotNull(SessionManager.getCurrent().getFormShowParameter("mx-c"), "an ignored page stays open");
		assertTrue(mutex("mx-d").require("demo_form", 513L, "modify", true).isSuccess(), "its lock is released");
	}
}
