// Stand-in for the platform's IColumn: plain; only the members this project calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/** A data column of a grid. */
public interface IColumn extends IBaseColumn {

	String getFieldKey();

	boolean isHide();

	boolean isPicture();

	LocaleString getWidth();

	/** The column's display value for a row. */
	Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider);
}
