package kd.bos.mvc.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.IFormUserConfig;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.DemoTest;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;

/** F5: releasing a page saves the user's setting under the page's setting key and clears the page. */
class ReleaseTest extends DemoTest {

	@Test
	void releaseSavesTheSettingAndClearsThePage() {
		EditPages.open("demo_edit", "f5-root", null, "");
		EditPages.open("demo_edit", "f5-page", "f5-root", "");
		assertTrue(RootPageCache.getPageIds("f5-root").contains("f5-page"));

		// The release carries the user's setting and returns no actions.
		assertTrue(EditPages.request("f5-page", "release", Map.of("splitter", 300)).isEmpty());
		// The view, its cached show parameter and its entry in the root's page list are all
		// removed.
		assertNull(SessionManager.getCurrent().getView("f5-page"));
		assertNull(new PageCache("f5-page").get("FormShowParameter"));
		assertFalse(RootPageCache.getPageIds("f5-root").contains("f5-page"));

		// The next page of the form gets the setting back, in its config and from its user configuration.
		Map<?, ?> config = DemoPages.config("demo_edit", "f5-again", ",\"rootPageId\":\"f5-root\"" + DemoPages.VIEW);
		assertEquals(300, ((Map<?, ?>) config.get("setting")).get("splitter"));
		FormUserConfig userConfig = DemoPages.view("f5-again").getService(IFormUserConfig.class);
		assertEquals(300, userConfig.getSetting().get("splitter"));
	}
}
