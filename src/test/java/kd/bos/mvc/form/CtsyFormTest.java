/*
 * Tests open cross-tenant pages from a demo root page and check how requests on those pages are
 * relayed. Before each test, a lambda is set as the other tenant's server. It answers with a
 * showForm for a child when the posted page id is empty, and with an echo of the page id
 * otherwise. When the method data mentions hidden, it answers with a refusal text instead. Relayed
 * requests go through CtsyApiDispatchServiceHelper, which records each call. lastCall digs out the
 * inner params of the latest call, so tests can compare the page ids and method data that were
 * sent.
 */
package kd.bos.mvc.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import demo.DemoMetadata;
import kd.bos.form.CtsyFormShowParameter;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.DemoPages;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;

/** F14: a page of another tenant relays its requests to that tenant and maps the page ids both ways. */
class CtsyFormTest {

	@BeforeEach
	void open() {
		DemoMetadata.register();
		DemoPages.open("demo_form", "ct-root", ",\"rootPageId\":\"ct-root\"");
		// The other tenant's server: its first page opens a child page "r-child"; requests on that child echo its page id.
		CtsyApiDispatchServiceHelper.setServer(request -> {
			Map<?, ?> params = (Map<?, ?>) ((Map<?, ?>) request.get("params")).get("params");
			// An empty page id marks the tenant's first call. Its answer opens r-child, while
			// later calls echo the child's page id in the name field.
			String data = "".equals(params.get("pageId"))
					? "[{\"a\":\"showForm\",\"p\":[{\"pageId\":\"r-child\",\"formId\":\"remote_child\"}]}]"
					: "[{\"a\":\"u\",\"p\":[{\"k\":\"name\",\"v\":\"remote r-child\"}]}]";
			// Any dataParams that name hidden get an error text back instead of actions.
			return Collections.singletonMap("data", params.get("dataParams").toString().contains("hidden") ? "No such accessible method" : data);
		});
	}

	private static String call(String pageId, String method, String postData) {
		// The request is sent with an empty key and no arguments; postData carries the page's data
		// as the client would send it.
		return DemoPages.send(pageId, "", method, "[]", postData);
	}

	/** Opens a cross-tenant page from the root page, as a plugin does. */
	private static void showCtsyForm(String tenant, String account, String formId, String pageId) {
		CtsyFormShowParameter parameter = new CtsyFormShowParameter(tenant, account, formId);
		parameter.setPageId(pageId);
		FormConfig config = new FormConfig();
		config.setEntityTypeId(formId);
		parameter.setFormConfig(config);
		IFormView root = DemoPages.view("ct-root");
		root.showForm(parameter);
		root.getActionResult();
	}

	private static Map<?, ?> lastCall() {
		List<Map<String, Object>> calls = CtsyApiDispatchServiceHelper.getCalls();
		// Each recorded call nests the request's params under params twice; the inner map holds
		// method, pageId and dataParams.
		return (Map<?, ?>) ((Map<?, ?>) calls.get(calls.size() - 1).get("params")).get("params");
	}

	@Test
	void requestsAreRelayedToTheOtherTenantWithPageIdsMapped() {
		showCtsyForm("other_tenant", "other_acct", "remote_form", "ct-page");
		String opened = call("ct-page", "loadData", "[{},[]]");
		String childPageId = JSON.parseArray(opened).getJSONObject(0).getJSONArray("p").getJSONObject(0).getString("pageId");
		// The child's local id differs from the remote r-child, and the local show parameter keeps
		// the remote id as remotePageId.
		assertNotEquals("r-child", childPageId);
		Map<String, Object> call = CtsyApiDispatchServiceHelper.getCalls().get(CtsyApiDispatchServiceHelper.getCalls().size() - 1);
		assertEquals("other_tenant", call.get("tenantCode"));
		assertEquals("/v2/ctsy/ctform/handle", call.get("path"));
		assertEquals("batchInvokeAction", lastCall().get("method"));
		FormShowParameter child = SessionManager.getCurrent().getFormShowParameter(childPageId);
		assertInstanceOf(CtsyFormShowParameter.class, child);
		assertEquals("r-child", child.getCustomParam("remotePageId"));

		// Requests on the child go out with r-child, and the echo comes back with the local id in
		// its place.
		assertEquals("[{\"a\":\"u\",\"p\":[{\"k\":\"name\",\"v\":\"remote " + childPageId + "\"}]}]", call(childPageId, "refresh", "[{},[]]"));
		assertEquals("r-child", lastCall().get("pageId"));
		// Data posted for the child under its local id is sent on keyed by r-child.
		call("ct-page", "refresh", "[{},[],{\"" + childPageId + "\":[{},[]]}]");
		assertEquals("[{\"key\":\"\",\"methodName\":\"refresh\",\"args\":[],\"postData\":[{},[],{\"r-child\":[{},[]]}]}]", lastCall().get("dataParams"));
	}

	@Test
	void ownTenantRunsLocallyAndAMissingRemoteMethodAnswersNothing() {
		int calls = CtsyApiDispatchServiceHelper.getCalls().size();
		// The demo tenant's own form runs locally: loadData answers here and no call is recorded.
		showCtsyForm("demo_tenant", "demo_acct", "demo_form", "ct-own");
		String actions = call("ct-own", "loadData", "[{},[]]");
		assertTrue(actions.contains("\"a\":\"setFormTitle\""), actions);
		assertEquals(calls, CtsyApiDispatchServiceHelper.getCalls().size(), "nothing relayed");

		showCtsyForm("other_tenant", "other_acct", "remote_form", "ct-page2");
		// The refusal text is not a list of actions, so the relay answers with an empty list.
		assertEquals("[]", call("ct-page2", "hidden", "[{},[]]"));
	}
}
