// Stand-in for the platform's IListColumn: plain; only the members this project calls.
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.IBaseColumn;
import kd.bos.form.container.Container;

/** A column of a bill list. */
public interface IListColumn extends IBaseColumn {

	/** The field the column shows ("billno", "org.name"); null for columns without a field. */
	String getListFieldKey();

	@Override
	LocaleString getCaption();

	/** The container the column sits in (grid view, merged column or column group). */
	Container getParent();

	/** The key of the grid view the column belongs to. */
	String getParentViewKey();

	/** What the column numbers when it is a sequence column; null otherwise. */
	SeqColumnType getSeqColType();

	/** The settings of the column's service (for example voucherFieldId, operationKey). */
	Map<String, String> getColumnServiceContext();

	void setContext(ListColumnContext context);
}
