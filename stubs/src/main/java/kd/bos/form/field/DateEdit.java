// Stand-in for the platform's DateEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** A date-only field. */
public class DateEdit extends DateTimeEdit {
}
