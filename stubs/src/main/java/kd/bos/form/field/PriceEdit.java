// Stand-in for the platform's PriceEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** A price field. */
public class PriceEdit extends AmountEdit {
}
