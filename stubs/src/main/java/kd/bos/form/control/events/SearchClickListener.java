// Stand-in for the platform's SearchClickListener: plain; only the members this project calls.
package kd.bos.form.control.events;

/** Receives search clicks. */
public interface SearchClickListener {
	void click(SearchClickEvent evt);
}
