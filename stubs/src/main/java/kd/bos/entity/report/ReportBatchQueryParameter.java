// Stand-in for the platform's ReportBatchQueryParameter: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;

/** Asks the report service for one batch (1-based) of a batch-loaded result. */
public class ReportBatchQueryParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String pageId;
	private final String ctrlId;
	private final int batchIndex;

	public ReportBatchQueryParameter(String pageId, String ctrlId, int batchIndex) {
		this.pageId = pageId;
		this.ctrlId = ctrlId;
		this.batchIndex = batchIndex;
	}

	public String getPageId() {
		return pageId;
	}

	public String getCtrlId() {
		return ctrlId;
	}

	public int getBatchIndex() {
		return batchIndex;
	}
}
