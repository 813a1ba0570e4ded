// Stand-in for the platform's TextAreaEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** A multi-line text field. */
public class TextAreaEdit extends TextEdit {
}
