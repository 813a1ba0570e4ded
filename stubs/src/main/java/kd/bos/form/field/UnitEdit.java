// Stand-in for the platform's UnitEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** A unit-of-measure field. */
public class UnitEdit extends FieldEdit {
}
