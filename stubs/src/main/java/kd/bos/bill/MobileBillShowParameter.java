// Stand-in for the platform's MobileBillShowParameter: plain; only the members this project calls.
package kd.bos.bill;

/** The show parameter of a bill page on a mobile client. */
public class MobileBillShowParameter extends BillShowParameter {
}
