// Stand-in for the platform's ThreadPools: plain; only the members this project calls.
package kd.bos.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPools {

	private ThreadPools() {
	}

	public static ThreadPool newFixedThreadPool(String name, int threads) {
		AtomicInteger seq = new AtomicInteger();
		return new ThreadPool(Executors.newFixedThreadPool(Math.max(1, threads), r -> {
			Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
			t.setDaemon(true);
			return t;
		}));
	}

	/** Runs the work once on a new thread that carries the current RequestContext. */
	public static void executeOnceIncludeRequestContext(String name, Runnable runnable) {
		RequestContext context = RequestContext.get();
		Thread t = new Thread(() -> {
			RequestContext.set(context);
			try {
				runnable.run();
			} finally {
				RequestContext.set(null);
			}
		}, name);
		t.setDaemon(true);
		t.start();
	}
}
