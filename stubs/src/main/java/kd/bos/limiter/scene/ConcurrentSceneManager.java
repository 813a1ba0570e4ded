// Stand-in for the platform's ConcurrentSceneManager: plain; only the members this project calls.
package kd.bos.limiter.scene;

/** Concurrency-limited scenes by code: none are configured. */
public class ConcurrentSceneManager {

	private ConcurrentSceneManager() {
	}

	public static ConcurrentScene getScene(String sceneCode) {
		return null;
	}
}
