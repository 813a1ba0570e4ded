// Stand-in for the platform's AbstractColumnDesc: plain; only the members this project calls.
package kd.bos.entity.list.column;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.option.ListUserOption;

/** How one list column is read and formatted: its key, its property and the formatting settings. */
public class AbstractColumnDesc {
	private String fieldKey;
	private IDataEntityProperty fieldProp;
	private IDataEntityProperty srcFieldProp;
	private String columnServiceName;
	private int formaType;
	private FormatObject userFormat;
	private Map<String, Object> formatParams = new HashMap<>();
	private ListUserOption listUserOption;
	private Map<String, Object> packageServiceResultMap;

	public AbstractColumnDesc(String fieldKey, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		this.fieldKey = fieldKey;
		this.fieldProp = fieldProp;
		this.srcFieldProp = srcFieldProp;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	/** The name of the column service that fills this column (for example "VoucherNoListColumn"); null when none. */
	public String getColumnServiceName() {
		return columnServiceName;
	}

	public void setColumnServiceName(String columnServiceName) {
		this.columnServiceName = columnServiceName;
	}

	/** 2 = formatted for export, otherwise for the list. */
	public int getFormaType() {
		return formaType;
	}

	public FormatObject getUserFormat() {
		return userFormat;
	}

	public void setUserFormat(FormatObject userFormat) {
		this.userFormat = userFormat;
	}

	public void setFormatParams(Map<String, Object> formatParams) {
		this.formatParams = formatParams;
	}

	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}

	/** The values a column service computed for the page, by row pk. */
	public Map<String, Object> getPackageServiceResultMap() {
		return packageServiceResultMap;
	}

	public void setPackageServiceResultMap(Map<String, Object> packageServiceResultMap) {
		this.packageServiceResultMap = packageServiceResultMap;
	}
}
