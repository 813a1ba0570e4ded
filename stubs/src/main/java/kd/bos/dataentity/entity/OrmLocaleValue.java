// Stand-in for the platform's OrmLocaleValue: plain; only the members this project calls.
package kd.bos.dataentity.entity;

import java.util.HashMap;

/** Text per language id (e.g. "zh_CN" -> text). The current language is {@link #CURRENT_LANG}. */
public class OrmLocaleValue extends HashMap<String, String> implements ILocaleString {
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed here, unlike the platform's current-language lookup.
	 */
	public static final String CURRENT_LANG = "zh_CN";

	public OrmLocaleValue() {
	}

	/** The text of the default (current) language; when that is absent, the first text kept. */
	public String getDefaultItem() {
		String v = get(CURRENT_LANG);
		if (v == null) {
			for (String s : values()) {
				if (s != null) {
					return s;
				}
			}
		}
		return v;
	}

	@Override
	public String getLocaleValue() {
		return getDefaultItem();
	}
}
