// Stand-in for the platform's QtyEdit: plain; only the members this project calls.
package kd.bos.form.field;

/** A quantity field (its unit field is the control property). */
public class QtyEdit extends DecimalEdit {
}
