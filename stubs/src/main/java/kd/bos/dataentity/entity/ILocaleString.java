// Stand-in for the platform's ILocaleString: plain; only the members this project calls.
package kd.bos.dataentity.entity;

/** A text kept per language. */
public interface ILocaleString {

	/** The text in the current language, else the default item. */
	String getLocaleValue();
}
