// Stand-in for the platform's LocaleString: plain; only the members this project calls.
package kd.bos.dataentity.entity;

import java.util.Map;

/** A multi-language text; toString() gives the text of the current language. */
public class LocaleString extends OrmLocaleValue {
	private static final long serialVersionUID = 1L;

	public LocaleString() {
	}

	public LocaleString(String value) {
		if (value != null) {
			put(CURRENT_LANG, value);
		}
	}

	public LocaleString(String lang, String value) {
		put(lang, value);
	}

	/** Builds from a map of language id -> text (non-string values are kept as their text). */
	public static LocaleString fromMap(Map<?, ?> map) {
		LocaleString ls = new LocaleString();
		if (map != null) {
			for (Map.Entry<?, ?> e : map.entrySet()) {
				if (e.getKey() != null) {
					ls.put(e.getKey().toString(), e.getValue() == null ? null : e.getValue().toString());
				}
			}
		}
		return ls;
	}

	@Override
	public String toString() {
		String v = getLocaleValue();
		return v == null ? "" : v;
	}
}
