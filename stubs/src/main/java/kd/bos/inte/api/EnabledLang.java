// Stand-in for the platform's EnabledLang: plain; only the members this project calls.
package kd.bos.inte.api;

/** A language enabled for multi-language texts. */
public class EnabledLang {

	private String number;
	private String langCode;
	private String name;
	private boolean isDefault;

	public EnabledLang(String number, String langCode, String name, boolean isDefault) {
		this.number = number;
		this.langCode = langCode;
		this.name = name;
		this.isDefault = isDefault;
	}

	public String getNumber() {
		return number;
	}

	public String getLangCode() {
		return langCode;
	}

	public String getName() {
		return name;
	}

	public boolean getIsDefault() {
		return isDefault;
	}
}
