/*
 * Carries only the id of a started asynchronous sum task, fixed at construction.
 */
package kd.bos.mvc.list;

/**
 * 调度结果：一个异步合计任务
 */
class DispatchResult {

    private final String taskId;

    DispatchResult(String taskId) {
        this.taskId = taskId;
    }

    String getTaskId() {
        return taskId;
    }
}
