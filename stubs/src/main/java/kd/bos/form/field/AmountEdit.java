// Stand-in for the platform's AmountEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** An amount field (its currency field is the control property). */
public class AmountEdit extends DecimalEdit {
}
