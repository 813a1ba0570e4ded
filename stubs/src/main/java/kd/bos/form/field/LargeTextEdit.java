// Stand-in for the platform's LargeTextEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** A large-text field. */
public class LargeTextEdit extends TextEdit {
}
