// Stand-in for the platform's SetFilterListener: plain; only the members this project calls.
package kd.bos.form.events;

@FunctionalInterface
public interface SetFilterListener {
	void setFilter(SetFilterEvent e);
}
