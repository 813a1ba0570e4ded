// Stand-in for the platform's ConcurrentScene: plain; only the members this project calls.
package kd.bos.limiter.scene;

/** A concurrency-limited scene. */
public class ConcurrentScene {

	private final boolean singleUserLimit1;

	public ConcurrentScene(boolean singleUserLimit1) {
		this.singleUserLimit1 = singleUserLimit1;
	}

	/** Whether a user may run one task of this scene at a time. */
	public boolean isSingleUserLimit1() {
		return singleUserLimit1;
	}
}
