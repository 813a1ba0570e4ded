package kd.bos.mvc.form;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.DemoTest;
import kd.bos.util.ConfigurationUtil;

/** F7: with the CSRF check on, a request with a wrong token is refused, the right one passes, and each pass rotates it. */
class CsrfTest extends DemoTest {

	@Test
	void wrongTokenIsRefusedRightTokenPassesAndRotates() {
		// The check is on only for this test and reset in finally, so other tests run without it.
		ConfigurationUtil.setProperty("is_need_check_csrf_page", "true");
		try {
			// The demo host sends back the token each answer handed out.
			EditPages.open("demo_edit", "f7-page", null, "");
			assertEquals("clientCallBack first null\n", EditPages.tips(EditPages.request("f7-page", "clientCallBack", "first")));

			IFormController controller = DemoPages.view("f7-page").getService(IFormController.class);
			KDException refused = assertThrows(KDException.class, () -> controller.checkCsrfToken("forged"));
			assertTrue(refused.getMessage().contains("csrftoken检查失败！"), refused.getMessage());
			// A null token fails with its own message, ending in " token is null".
			assertTrue(assertThrows(KDException.class, () -> controller.checkCsrfToken(null)).getMessage().endsWith(" token is null"));

			String token = controller.updateCsrfToken();
			assertFalse(token.isEmpty());
			assertDoesNotThrow(() -> controller.checkCsrfToken(token));
			// Each update hands out a new token, and the new one passes.
			String next = controller.updateCsrfToken();
			assertNotEquals(token, next);
			assertDoesNotThrow(() -> controller.checkCsrfToken(next));
			// A replaced token passes only within the timeout (none here).
			ConfigurationUtil.setProperty("is_need_check_csrf_page_timeout", "0");
			assertThrows(KDException.class, () -> controller.checkCsrfToken(token));
		} finally {
			ConfigurationUtil.setProperty("is_need_check_csrf_page", "false");
			// Reset to 10000 so that in later tests a replaced token stays usable.
			ConfigurationUtil.setProperty("is_need_check_csrf_page_timeout", "10000");
		}
	}
}
