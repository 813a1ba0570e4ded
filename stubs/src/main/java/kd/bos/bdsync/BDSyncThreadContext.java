// Stand-in for the platform's BDSyncThreadContext: plain; only the members this project calls.
package kd.bos.bdsync;

import java.util.ArrayDeque;
import java.util.Deque;

/** Marks the current thread as working in a base-data sync scene until closed. */
public class BDSyncThreadContext implements AutoCloseable {

	private static final ThreadLocal<Deque<String>> SCENES = ThreadLocal.withInitial(ArrayDeque::new);

	private final String scene;

	private BDSyncThreadContext(String scene) {
		this.scene = scene;
	}

	public static BDSyncThreadContext create(String scene) {
		SCENES.get().push(scene);
		return new BDSyncThreadContext(scene);
	}

	@Override
	public void close() {
		SCENES.get().remove(scene);
	}
}
