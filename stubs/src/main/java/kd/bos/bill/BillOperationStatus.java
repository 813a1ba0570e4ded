// Stand-in for the platform's BillOperationStatus: plain; only the members this project calls.
package kd.bos.bill;

public enum BillOperationStatus {
	ADDNEW, EDIT, VIEW, SUBMIT, AUDIT;

	/** The client-side value of the status: its ordinal. */
	public int getValue() {
		return ordinal();
	}
}
