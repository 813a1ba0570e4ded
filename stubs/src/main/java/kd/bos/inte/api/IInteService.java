// Stand-in for the platform's IInteService: plain; only the members this project calls.
package kd.bos.inte.api;

import java.util.List;

/** The internationalisation service. */
public interface IInteService {
	List<EnabledLang> getMultiLangEnabledLang();
}
