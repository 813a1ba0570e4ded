// Stand-in for the platform's BillTypeDifferentialHelper: plain; only the members this project calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.DifferentialControlInfo;

/** Differential control (fields shown, hidden or locked per bill type): none is configured. */
public class BillTypeDifferentialHelper {

	private BillTypeDifferentialHelper() {
	}

	public static List<DifferentialControlInfo> getRuntimeDiffControlInfos(String entityNumber, Long billTypeId, boolean isMobile) {
		return new ArrayList<>();
	}
}
