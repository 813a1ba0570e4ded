// Stand-in for the platform's NumberColumnDesc: plain; only the members this project calls.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.list.option.ListShowZeroConfig;

/** A number column; carries whether a zero is shown. */
public class NumberColumnDesc extends AbstractColumnDesc {
	private ListShowZeroConfig listShowZeroConfig = new ListShowZeroConfig();

	public NumberColumnDesc(String fieldKey, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		super(fieldKey, fieldProp, srcFieldProp);
	}

	public ListShowZeroConfig getListShowZeroConfig() {
		return listShowZeroConfig;
	}

	public void setListShowZeroConfig(ListShowZeroConfig listShowZeroConfig) {
		this.listShowZeroConfig = listShowZeroConfig;
	}
}
