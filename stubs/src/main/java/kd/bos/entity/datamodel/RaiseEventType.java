// Stand-in for the platform's RaiseEventType: plain; only the members this project calls.
package kd.bos.entity.datamodel;

/** What raised the form rules. */
public enum RaiseEventType {
	Initialized,
	FieldChanged,
	ItemAdded
}
