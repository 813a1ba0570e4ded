// Stand-in for the platform's RuntimeMetaType: plain; only the members this project calls.
package kd.bos.entity;

/** Kinds of runtime metadata. */
public enum RuntimeMetaType {
	MobList;

	/** The kind's key, its name. */
	public String getValue() {
		return name();
	}
}
