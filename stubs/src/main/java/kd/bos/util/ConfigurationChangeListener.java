// Stand-in for the platform's ConfigurationChangeListener: plain; only the members this project calls.
package kd.bos.util;

/** Told when a configuration item changes. */
public interface ConfigurationChangeListener {
	void onChange(Object key, Object newValue);
}
