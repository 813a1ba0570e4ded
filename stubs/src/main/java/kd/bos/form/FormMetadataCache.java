// Stand-in for the platform's FormMetadataCache: plain; only the members this project calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.entity.rule.AbstractRule;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.ShowBillOperate;

/**
 * Form metadata by form id, as the host registers it: the form config, the layout (a factory that builds
 * the root control with its items, a fresh tree for every view) and the operations (key to type).
 * Nothing registered means null / empty.
 */
public class FormMetadataCache {

	private static final Map<String, FormMeta> FORMS = new ConcurrentHashMap<>();

	/** Operation types on stored entity data; "view" and "modify" open the bill. */
	private static final List<String> ENTITY_OPERATIONS = Arrays.asList("save", "delete", "submit", "audit");

	private static final Map<String, Map<String, List<AbstractRule>>> RULES = new ConcurrentHashMap<>();

	private FormMetadataCache() {
	}

	private static final class FormMeta {
		final FormConfig config;
		final Supplier<FormRoot> rootFactory;
		final Map<String, String> operations;

		FormMeta(FormConfig config, Supplier<FormRoot> rootFactory, Map<String, String> operations) {
			this.config = config;
			this.rootFactory = rootFactory;
			this.operations = operations;
		}
	}

	/**
	 * Host-facing: registers a form. operations maps an operation key to its type ("save", "delete", ...);
	 * the operations of an entity are found by the form id or by the config's entity id.
	 */
	public static void register(String formId, FormConfig config, Supplier<FormRoot> rootFactory,
			Map<String, String> operations) {
		Map<String, String> ops = new HashMap<>();
		if (operations != null) {
			operations.forEach((k, v) -> ops.put(k.toLowerCase(), v));
		}
		FORMS.put(formId, new FormMeta(config, rootFactory, ops));
	}

	public static FormConfig getFormConfig(String formId) {
		FormMeta meta = formId == null ? null : FORMS.get(formId);
		return meta == null ? null : meta.config;
	}

	/** The list form (model type "list") registered for the bill, or null. */
	public static String getListFormId(String billFormId) {
		for (Map.Entry<String, FormMeta> form : FORMS.entrySet()) {
			FormConfig config = form.getValue().config;
			if (config != null && "list".equals(config.getModelType()) && billFormId != null
					&& billFormId.equals(config.getEntityTypeId())) {
				return form.getKey();
			}
		}
		return null;
	}

	/** The config of a bill's list: the one registered for the bill. */
	public static FormConfig getListFormConfig(String billFormId) {
		return getFormConfig(billFormId);
	}

	/** The config of a bill's mobile list: the one registered for the bill. */
	public static FormConfig getMobListFormConfig(String billFormId) {
		return getFormConfig(billFormId);
	}

	/** A new root control of the form's layout, or null. */
	public static FormRoot getRootControl(String formId) {
		FormMeta meta = formId == null ? null : FORMS.get(formId);
		return meta == null || meta.rootFactory == null ? null : meta.rootFactory.get();
	}

	/** The control of the key in a new tree of the form's layout, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T getControl(String formId, String key) {
		FormRoot root = getRootControl(formId);
		return root == null ? null : (T) find(root, key);
	}

	private static Control find(Control control, String key) {
		if (key.equals(control.getKey())) {
			return control;
		}
		if (control instanceof Container) {
			for (Control item : ((Container) control).getItems()) {
				Control found = find(item, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A new operation of the entity for the key (of the class its type asks for), or null when none is registered. */
	public static FormOperate getFormOperation(String entityId, String operationKey) {
		if (entityId == null || operationKey == null) {
			return null;
		}
		FormMeta meta = FORMS.get(entityId);
		if (meta == null) {
			for (FormMeta m : FORMS.values()) {
				if (m.config != null && entityId.equals(m.config.getEntityTypeId())) {
					meta = m;
					break;
				}
			}
		}
		if (meta == null || !meta.operations.containsKey(operationKey.toLowerCase())) {
			return null;
		}
		String type = meta.operations.get(operationKey.toLowerCase());
		FormOperate operate = "view".equals(type) || "modify".equals(type) ? new ShowBillOperate(operationKey, type)
				: ENTITY_OPERATIONS.contains(type) ? new EntityOperate(operationKey, type) : new FormOperate(operationKey, type);
		operate.setEntityId(entityId);
		return operate;
	}

	/** The list metadata of a bill; none is registered in the stand-in. */
	public static Map<String, Object> getListMeta(String billFormId) {
		return null;
	}

	/** The mobile list metadata of a bill; none is registered in the stand-in. */
	public static Map<String, Object> getMobListMeta(String billFormId) {
		return null;
	}

	/** The light-analysis view of a bill's list; none is registered in the stand-in. */
	public static Object getListQingView(String billFormId) {
		return null;
	}

	/** Host-facing: registers the form rules of a form, by the name of the entity each is defined on. */
	public static void registerRules(String formId, Map<String, List<AbstractRule>> rules) {
		RULES.put(formId, rules);
	}

	/** The form rules by entity name, as registered (empty when none are). */
	public static Map<String, List<AbstractRule>> getAllEntityRules(String formId) {
		Map<String, List<AbstractRule>> rules = formId == null ? null : RULES.get(formId);
		return rules == null ? new HashMap<>() : new HashMap<>(rules);
	}

	/** Keys of the head decimal fields; none are registered in the stand-in. */
	public static List<String> getHeadDecimalFields(String formId) {
		return new ArrayList<>();
	}

	/** Keys of the head date-time fields; none are registered in the stand-in. */
	public static List<String> getHeadDateTimeFields(String formId) {
		return Collections.emptyList();
	}
}
