// Stand-in for the platform's JobInfo: plain; only the members this project calls.
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.Map;

/** What the scheduler runs: the task class by name, its parameters, and who runs it. */
public class JobInfo {

	private String id;
	private String name;
	private String number;
	private JobType jobType;
	private String appId;
	private String taskClassname;
	private long runByUserId;
	private long runByOrgId;
	private Map<String, Object> params = new HashMap<>();

	/** The task id; when set before dispatch, the scheduler runs the task under this id. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getTaskClassname() {
		return taskClassname;
	}

	public void setTaskClassname(String taskClassname) {
		this.taskClassname = taskClassname;
	}

	public void setRunByUserId(long runByUserId) {
		this.runByUserId = runByUserId;
	}

	public void setRunByOrgId(long runByOrgId) {
		this.runByOrgId = runByOrgId;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
