// Stand-in for the platform's ProductSettingServiceStandIn: plain; only the members this project calls.
package kd.bos.product;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The forms on the product black list are those the host added with {@link #addToFormBlackList}. */
public class ProductSettingServiceStandIn implements ProductSettingService {

	private static final List<String> BLACK_LIST = new CopyOnWriteArrayList<>();

	public static void addToFormBlackList(String formId) {
		BLACK_LIST.add(formId);
	}

	@Override
	public List<String> getFormBlackList() {
		return new ArrayList<>(BLACK_LIST);
	}
}
