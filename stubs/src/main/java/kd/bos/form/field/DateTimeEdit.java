// Stand-in for the platform's DateTimeEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** A date-time field; the time-zone conversion type is an ordinal of the platform's time-zone TransType. */
public class DateTimeEdit extends FieldEdit {
	private int timeZoneTransType;

	public int getTimeZoneTransType() {
		return timeZoneTransType;
	}
}
