// Stand-in for the platform's ProductSettingService: plain; only the members this project calls.
package kd.bos.product;

import java.util.List;

/** The product settings (product mode). */
public interface ProductSettingService {
	List<String> getFormBlackList();
}
