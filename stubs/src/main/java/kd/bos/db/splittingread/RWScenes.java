// Stand-in for the platform's RWScenes: plain; only the members this project calls.
package kd.bos.db.splittingread;

/** Scenes in which reads may go to a read-only replica. */
public enum RWScenes {
	billlist
}
