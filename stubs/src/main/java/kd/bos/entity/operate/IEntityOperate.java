// Stand-in for the platform's IEntityOperate: plain; only the members this project calls.
package kd.bos.entity.operate;

/** An operation on entity data. */
public interface IEntityOperate {

	void setRemoteInvoke(boolean remoteInvoke);

	/** True when the caller should not refresh its list after the operation. */
	boolean isCancelRefresh();
}
