// Stand-in for the platform's TextEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** A single-line text field. */
public class TextEdit extends FieldEdit {
}
