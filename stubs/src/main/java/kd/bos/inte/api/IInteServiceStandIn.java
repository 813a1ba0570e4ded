// Stand-in for the platform's IInteServiceStandIn: plain; only the members this project calls.
package kd.bos.inte.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The enabled languages: none is enabled here, so the list is empty. */
public class IInteServiceStandIn implements IInteService {

	private static final List<EnabledLang> LANGS = new CopyOnWriteArrayList<>();

	@Override
	public List<EnabledLang> getMultiLangEnabledLang() {
		return new ArrayList<>(LANGS);
	}
}
