// Stand-in for the platform's MetadataDao: plain; only the members this project calls.
package kd.bos.metadata.dao;

import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class MetadataDao {

	private MetadataDao() {
	}

	/** The business app of a form (as registered with BizAppServiceHelp.register; null when unknown). */
	public static String getAppIdByFormId(String formId) {
		return BizAppServiceHelp.getAppIdByFormNum(formId);
	}
}
