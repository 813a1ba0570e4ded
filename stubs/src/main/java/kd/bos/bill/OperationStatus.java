// Stand-in for the platform's OperationStatus: plain; only the members this project calls.
package kd.bos.bill;

public enum OperationStatus {
	ADDNEW, EDIT, VIEW
}
