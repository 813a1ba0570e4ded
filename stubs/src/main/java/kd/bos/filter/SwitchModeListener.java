// Stand-in for the platform's SwitchModeListener: plain; only the members this project calls.
package kd.bos.filter;

/** Told when a filter container switches mode. */
@FunctionalInterface
public interface SwitchModeListener {

	void switchMode(SwitchModeEvent evt);
}
