// Stand-in for the platform's ConcurrentSceneManager: plain; only the members this project calls.
package kd.bos.limiter.scene;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Concurrency-limited scenes by code, as the host configures them; none by default. */
public class ConcurrentSceneManager {

	private static final Map<String, ConcurrentScene> SCENES = new ConcurrentHashMap<>();

	private ConcurrentSceneManager() {
	}

	/** Host-facing: configures the scene of a code. */
	public static void register(String sceneCode, ConcurrentScene scene) {
		SCENES.put(sceneCode, scene);
	}

	public static ConcurrentScene getScene(String sceneCode) {
		return sceneCode == null ? null : SCENES.get(sceneCode);
	}
}
