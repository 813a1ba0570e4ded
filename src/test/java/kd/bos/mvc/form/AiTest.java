/*
 * Tests call the AI token and AI command methods on a demo page and compare the JSON actions that
 * come back. Before each test, the demo metadata is registered and demo_form is opened as page
 * ai-page, as its own root. call then sends one method with one argument to that page.
 * AISystemTokenService holds the server, app id and private key settings. It also records the
 * token requests it makes, so a test can see whether a token was asked for and from which server.
 */
package kd.bos.mvc.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import demo.DemoMetadata;
import kd.bos.ai.AISystemTokenService;
import kd.bos.form.aicommand.AICommandFactory;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.SessionManager;

/** F9: the AI access token and AI commands, requested on a page through the demo host. */
class AiTest {

	/**
	 * This is the exact answer whenever a needed AI parameter is not set: one showMessage action
	 * of the Default type.
	 */
	private static final String NOT_SET = "[{\"p\":[{\"msg\":\"ai 平台对应参数未配置\",\"type\":\"Default\"}],\"a\":\"showMessage\"}]";

	@BeforeEach
	void open() {
		DemoMetadata.register();
		// Passing rootPageId makes the page its own root.
		DemoPages.open("demo_form", "ai-page", ",\"rootPageId\":\"ai-page\"");
	}

	private static String call(String method, String arg) {
		return DemoPages.call("ai-page", method, arg);
	}

	@Test
	void tokenFromTheAiServerAndACommandRunOnThePage() {
		// The AI server is a setting pointing at this machine.
		setParameters("http://localhost/ai", "secret");
		// The argument is the regenerate flag: false reuses the kept token, and true asks for a
		// new one.
		String token = token(call("getAIAccessToken", "false"));
		assertNotNull(token);
		assertEquals(token, token(call("getAIAccessToken", "false")), "the app's token is kept");
		String renewed = token(call("getAIAccessToken", "true"));
		assertNotEquals(token, renewed, "a new token when asked to regenerate");
		assertEquals(renewed, token(call("getAIAccessToken", "false")));
		// The last recorded request shows which server setting was used.
		List<Map<String, Object>> requests = AISystemTokenService.getTokenRequests();
		assertEquals("http://localhost/ai", requests.get(requests.size() - 1).get("aiserver"));

		// The factory gives a command for each call. This one sets name from the command's
		// parameters, so the answer is a single u action with that key and value.
		AICommandFactory.register("ai_fill_name", (parameter, view) -> () -> view.getModel().setValue("name", parameter.getPara().get("name")));
		String actions = call("executeAICommand", "{\"action\":\"ai_fill_name\",\"parameters\":{\"name\":\"From AI\"}}");
		assertEquals("[{\"p\":[{\"v\":\"From AI\",\"k\":\"name\"}],\"a\":\"u\"}]", actions);
		assertEquals("From AI", SessionManager.getCurrent().getView("ai-page").getModel().getValue("name"));
	}

	@Test
	void missingParametersAreRefusedWithAMessage() {
		// The count is taken first so the test can show that unset parameters send no request.
		int asked = AISystemTokenService.getTokenRequests().size();
		setParameters("", "secret");
		assertEquals(NOT_SET, call("getAIAccessToken", "false"), "no server set, though its URL is formatted");
		// A private key made of a single space is refused in the same way as an empty server.
		setParameters("http://localhost/ai", " ");
		assertEquals(NOT_SET, call("getAIAccessToken", "false"));
		assertEquals(asked, AISystemTokenService.getTokenRequests().size(), "the server was not asked");

		// A missing parameters object or a missing action both give the same error notification
		// instead of running a command.
		String refused = "[{\"p\":[{\"type\":\"error\",\"content\":\"AI命令参数有误！\"}],\"a\":\"ShowNotificationMsg\"}]";
		assertEquals(refused, call("executeAICommand", "{\"action\":\"ai_fill_name\"}"));
		assertEquals(refused, call("executeAICommand", "{\"parameters\":{}}"));
	}

	/** The token of the answer's setAIToken action. */
	private static String token(String actions) {
		// Only the first action is read. It must be setAIToken, and its first parameter is the
		// token string.
		JSONObject action = JSON.parseArray(actions).getJSONObject(0);
		assertEquals("setAIToken", action.getString("a"));
		return action.getJSONArray("p").getString(0);
	}

	private static void setParameters(String server, String privateKey) {
		// Each call overwrites all three parameters; only the server and the private key vary
		// between tests.
		AISystemTokenService.setPublicParameter("aiserver", server);
		AISystemTokenService.setPublicParameter("aiappid", "demo_ai");
		AISystemTokenService.setPublicParameter("aiprivatekey", privateKey);
	}
}
