// Stand-in for the platform's WorkflowServiceHelper: plain; only the members this project calls.
package kd.bos.servicehelper.workflow;

/** The workflow service. */
public class WorkflowServiceHelper {

	private WorkflowServiceHelper() {
	}

	/** Showing a flow chart needs the workflow engine, which is absent: nothing is shown. */
	public static void viewFlowchart(String pageId, Object businessKey) {
		// no workflow engine
	}
}
