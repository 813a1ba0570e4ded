// Stand-in for the platform's MobileFormShowParameter: plain; only the members this project calls.
package kd.bos.form;

/** The show parameter of a form page on a mobile client. */
public class MobileFormShowParameter extends FormShowParameter {
}
