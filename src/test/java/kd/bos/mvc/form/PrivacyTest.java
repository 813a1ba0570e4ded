/*
 * Opens a demo_form page before each test and records masked fields through the page's privacy
 * service; getDesenProp gives back the recorded field's property, or null. The privacy centre is
 * switched on for each test and off after it, so tests that run later do not see it on. Whether a
 * field is recorded depends on three things: the switch, the field's registration with the encrypt
 * service, and the property's password flag, plus any plain-text grant the user holds.
 */
package kd.bos.mvc.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import demo.DemoMetadata;
import kd.bos.db.privacy.IPrivacyDataPermissionServiceStandIn;
import kd.bos.db.privacy.IPrivacyEncryptServiceStandIn;
import kd.bos.db.privacy.PrivacyDataCenterManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPrivacyService;
import kd.bos.mvc.DemoPages;
import kd.bos.privacy.DesensitizeField;

/** F12: masked fields recorded on a page through its privacy service, and their properties given back. */
class PrivacyTest {

	/**
	 * Set anew before each test from the freshly opened page.
	 */
	private IFormView view;

	@BeforeEach
	void open() {
		DemoMetadata.register();
		DemoPages.open("demo_form", "pv-page", ",\"rootPageId\":\"pv-page\"");
		view = DemoPages.view("pv-page");
		// Switched on after the page is open; the first test turns it off and on again to compare.
		PrivacyDataCenterManager.setEnable(true);
	}

	@AfterEach
	void privacyOff() {
		PrivacyDataCenterManager.setEnable(false);
	}

	/**
	 * The service records the field under the property name, with the entity number on the field.
	 */
	private void setDesensitizeField(String entity, String prop) {
		DesensitizeField field = new DesensitizeField();
		field.setEntityNumber(entity);
		field.setPropName(prop);
		IPrivacyService service = view.getService(IPrivacyService.class);
		service.setDesensitizeField(prop, field);
	}

	private PrivacyService privacy() {
		// getService is generic, so the page's privacy service comes back as PrivacyService
		// without a cast.
		return view.getService(IPrivacyService.class);
	}

	@Test
	void maskedFieldIsRecordedAndItsPropertyGivenBack() {
		IPrivacyEncryptServiceStandIn.registerDesensitizeField("demo_form", "name");
		// Registered as masked, but with the centre off the record below has no effect.
		PrivacyDataCenterManager.setEnable(false);
		setDesensitizeField("demo_form", "name");
		assertNull(privacy().getDesenProp("name"), "the privacy centre is off");
		PrivacyDataCenterManager.setEnable(true);
		setDesensitizeField("demo_form", "name");
		assertEquals("name", privacy().getDesenProp("name").getName());
		// The page cache holds a JSON map from property name to entity number.
		assertEquals("{\"name\":\"demo_form\"}", view.getPageCache().get("desensitizeField"));
		// A new service built on the same view still finds the field, read back from the page
		// cache.
		assertEquals("name", new PrivacyService(view).getDesenProp("name").getName(), "read back on the page's next request");
	}

	@Test
	void unmaskedPlainTextAndPasswordFieldsAreNotRecorded() {
		MainEntityType entity = new MainEntityType("pv_person");
		for (String name : new String[] { "phone", "pwd", "memo", "note" }) {
			TextProp prop = new TextProp();
			prop.setName(name);
			// Only pwd is a password property.
			prop.setPassword("pwd".equals(name));
			entity.addProperty(prop);
			// note alone is not registered as masked.
			if (!"note".equals(name)) {
				IPrivacyEncryptServiceStandIn.registerDesensitizeField("pv_person", name);
			}
		}
		EntityMetadataCache.register(entity);
		// Gives the user a FORM plain-text grant on memo alone.
		IPrivacyDataPermissionServiceStandIn.grant("pv_person", "memo", "FORM", "PLAINTEXT");
		for (String name : new String[] { "phone", "pwd", "memo", "note" }) {
			setDesensitizeField("pv_person", name);
		}
		// phone is the one field that is masked, not a password and not granted.
		assertEquals("phone", privacy().getDesenProp("phone").getName());
		assertNull(privacy().getDesenProp("pwd"), "a password is never recorded");
		assertNull(privacy().getDesenProp("memo"), "the user may see it in plain text");
		assertNull(privacy().getDesenProp("note"), "not a masked field");
		assertNull(privacy().getDesenProp("unknown"));
	}
}
