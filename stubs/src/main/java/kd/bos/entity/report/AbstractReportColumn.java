// Stand-in for the platform's AbstractReportColumn: plain; only the members this project calls.
package kd.bos.entity.report;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.IBaseColumn;

/** Base of report columns and column groups: a caption. */
public abstract class AbstractReportColumn implements IBaseColumn, Serializable {

	private static final long serialVersionUID = 1L;

	private LocaleString caption;

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}
}
