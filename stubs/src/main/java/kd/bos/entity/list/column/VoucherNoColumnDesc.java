// Stand-in for the platform's VoucherNoColumnDesc: plain; only the members this project calls.
package kd.bos.entity.list.column;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** The voucher-number column: the bill's voucher field or operation, and the voucher numbers of the page by bill id. */
public class VoucherNoColumnDesc extends AbstractColumnDesc {
	private String listFieldId;
	private String operationKey;
	private Map<String, String> vchNums;

	public VoucherNoColumnDesc(String fieldKey, IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp) {
		super(fieldKey, fieldProp, srcFieldProp);
	}

	public String getListFieldId() {
		return listFieldId;
	}

	public void setListFieldId(String listFieldId) {
		this.listFieldId = listFieldId;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	public Map<String, String> getVchNums() {
		return vchNums;
	}

	public void setVchNums(Map<String, String> vchNums) {
		this.vchNums = vchNums;
	}
}
