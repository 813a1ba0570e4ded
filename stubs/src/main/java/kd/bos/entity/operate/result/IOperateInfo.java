// Stand-in for the platform's IOperateInfo: plain; only the members this project calls.
package kd.bos.entity.operate.result;

/** One message of an operation result. */
public interface IOperateInfo {

	String getMessage();
}
