// Stand-in for the platform's ThreadPool: plain; only the members this project calls.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

/** A pool of worker threads; submitted work runs with the given RequestContext. */
public class ThreadPool {

	private final ExecutorService executor;

	public ThreadPool(ExecutorService executor) {
		this.executor = executor;
	}

	public <T> Future<T> submit(Callable<T> task, RequestContext context) {
		return executor.submit(() -> {
			RequestContext.set(context);
			try {
				return task.call();
			} finally {
				RequestContext.set(null);
			}
		});
	}
}
