// Stand-in for the platform's IFormUserConfig: plain; only the members this project calls.
package kd.bos.form;

/** The per-form user configuration service of a view. */
public interface IFormUserConfig {
}
