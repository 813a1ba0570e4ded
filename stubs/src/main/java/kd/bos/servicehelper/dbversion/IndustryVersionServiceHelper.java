// Stand-in for the platform's IndustryVersionServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.dbversion;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dbversion.IndustryVersionInfo;

/** Installed industry/product versions: none are recorded. */
public class IndustryVersionServiceHelper {

	private IndustryVersionServiceHelper() {
	}

	public static List<IndustryVersionInfo> getVersionInfos() {
		return new ArrayList<>();
	}
}
