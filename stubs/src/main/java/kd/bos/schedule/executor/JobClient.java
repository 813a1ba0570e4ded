// Stand-in for the platform's JobClient: plain; only the members this project calls.
package kd.bos.schedule.executor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;

/**
 * The scheduler: dispatch creates the job's task class by name and runs execute(context, params)
 * on a worker thread, with the dispatcher's RequestContext. Like a scheduler's queue, a job starts a
 * moment after dispatch returns, so the dispatching request goes on first.
 */
public class JobClient {

	private static final Log log = LogFactory.getLog(JobClient.class);

	private static final long START_DELAY_MILLIS = 200;

	private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(4, r -> {
		Thread t = new Thread(r, "JobClient-worker");
		t.setDaemon(true);
		return t;
	});

	private static final Map<String, Map<String, Object>> FEEDBACK = new ConcurrentHashMap<>();

	private JobClient() {
	}

	/** Starts the job and returns its task id (the job's own id when it has one). */
	public static String dispatch(JobInfo job) {
		String taskId = job.getId() == null || job.getId().isEmpty() ? UUID.randomUUID().toString() : job.getId();
		RequestContext context = RequestContext.get();
		Map<String, Object> params = job.getParams() == null ? new HashMap<>() : job.getParams();
		EXECUTOR.schedule(() -> {
			RequestContext.set(context);
			try {
				AbstractTask task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
				task.taskId = taskId;
				task.execute(context, params);
			} catch (Throwable e) {
				log.error("task " + taskId + " (" + job.getTaskClassname() + ") failed", e);
			} finally {
				RequestContext.set(null);
			}
		}, START_DELAY_MILLIS, TimeUnit.MILLISECONDS);
		return taskId;
	}

	static void feedback(String taskId, Map<String, Object> data) {
		if (taskId != null && data != null) {
			FEEDBACK.put(taskId, data);
		}
	}

	/** The custom data a task fed back (null while there is none). */
	public static Map<String, Object> getFeedback(String taskId) {
		return FEEDBACK.get(taskId);
	}
}
