/*
 * Reads request lines and prints one JSON answer per line: either a new form's config, or the
 * result of running a batch of actions on an open page. main first registers the sample metadata
 * and user context, then passes each non-blank line not starting with # to handle. A
 * RuntimeException becomes an {"error": ...} line, and the loop goes on. For a page, handle checks
 * the CSRF token kept in csrfTokens and lets the controller answer the batch if it can. Otherwise
 * it runs each request by reflection and stores the refreshed token.
 */
package demo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.OperationContext;
import kd.bos.form.IFormView;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.IFormController;

/** Plays the host: one request per line (a file given as argument, or standard input), the answer as one JSON line. */
public class DemoHost {

	/** The CSRF token each page last handed out, sent back with the page's next request. */
	private static final Map<String, String> csrfTokens = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		// register sets the sample RequestContext on this thread, and every line is handled on
		// this same thread.
		DemoMetadata.register();
		try (BufferedReader in = new BufferedReader(args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in))) {
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					try {
						System.out.println(handle(line));
					} catch (RuntimeException e) {
						System.out.println(JSON.toJSONString(Collections.singletonMap("error", String.valueOf(e))));
					}
				}
			}
		}
	}

	/** One request line: "open {show parameter}" or "pageId [{key, methodName, args, postData}]"; returns the answer as JSON. */
	public static String handle(String line) {
		// A line without a space gives -1 here, so substring throws and main prints an error line.
		int space = line.indexOf(' ');
		String head = line.substring(0, space);
		String body = line.substring(space + 1).trim();
		if ("open".equals(head)) {
			// WriteMapNullValue keeps keys whose value is null in the config JSON.
			return JSON.toJSONString(FormConfigFactory.createConfig(JSON.parseObject(body)), SerializerFeature.WriteMapNullValue);
		}
		IFormView view = SessionManager.getCurrent().getView(head);
		if (view == null) {
			throw new IllegalArgumentException("No page " + head);
		}
		IFormController controller = view.getService(IFormController.class);
		// On a page's first request there is no stored token, so null is checked.
		controller.checkCsrfToken(csrfTokens.get(head));
		// A non-null result is the whole answer; only on null does the host run the requests
		// itself.
		String result = controller.batchInvokeAction(body, new JSONObject());
		if (result != null) {
			return result;
		}
		for (Object item : JSON.parseArray(body)) {
			JSONObject request = (JSONObject) item;
			// Each request gets its own OperationContext naming its method, set before its post
			// data and call.
			OperationContext context = new OperationContext();
			context.setOpMethod(request.getString("methodName"));
			OperationContext.set(context);
			controller.postData(postData(request.getJSONArray("postData")));
			String key = request.getString("key");
			// A missing or empty key targets the controller; any other key targets that control,
			// e.g. "lines" for the entry grid.
			Object target = key == null || key.isEmpty() ? controller : view.getControl(key);
			invoke(target, request.getString("methodName"), request.getJSONArray("args"));
		}
		// Only a non-empty token replaces the stored one; otherwise the old token is checked again
		// next time.
		String token = controller.updateCsrfToken();
		if (token != null && !token.isEmpty()) {
			csrfTokens.put(head, token);
		}
		// DisableCircularReferenceDetect writes repeated objects in full instead of as $ref
		// references.
		return JSON.toJSONString(view.getActionResult(), SerializerFeature.DisableCircularReferenceDetect);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<Map<String, Object>> postData(JSONArray postData) {
		return (List) postData;
	}

	private static void invoke(Object target, String methodName, JSONArray args) {
		// A missing args array counts as zero, so only methods without parameters match.
		int count = args == null ? 0 : args.size();
		// Among overloads (customEvent with String or Object arguments) the one whose parameter types the arguments have.
		Method found = null;
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == count
					&& (found == null || fit(method, args) > fit(found, args))) {
				found = method;
			}
		}
		if (found != null) {
			Object[] values = new Object[count];
			for (int i = 0; i < count; i++) {
				// fastjson converts each argument to the chosen method's generic parameter type.
				values[i] = args.getObject(i, found.getGenericParameterTypes()[i]);
			}
			try {
				found.invoke(target, values);
			} catch (InvocationTargetException e) {
				// Unwraps the method's own RuntimeException so main reports it directly; checked
				// causes are wrapped.
				throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return;
		}
		throw new IllegalArgumentException("No method " + methodName + "/" + count + " on " + target.getClass().getSimpleName());
	}

	/**
	 * Counts parameters whose declared type is exactly the argument's runtime class. For args
	 * ["k","v"], (String, String) scores 2 and (String, Object) scores 1, so the String overload
	 * wins. Null arguments and supertypes never score.
	 */
	private static int fit(Method method, JSONArray args) {
		int fit = 0;
		for (int i = 0; i < method.getParameterCount(); i++) {
			if (args.get(i) != null && method.getParameterTypes()[i] == args.get(i).getClass()) {
				fit++;
			}
		}
		return fit;
	}
}
