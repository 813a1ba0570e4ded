// Stand-in for the platform's AbstractTask: plain; only the members this project calls.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

/** A task the scheduler runs; {@link JobClient} sets its id and calls execute with the job's parameters. */
public abstract class AbstractTask {

	protected String taskId;

	public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

	/** Hands custom result data back to the scheduler, which keeps it under the task id. */
	public void feedbackCustomdata(Map<String, Object> data) {
		JobClient.feedback(taskId, data);
	}
}
