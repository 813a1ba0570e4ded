// Stand-in for the platform's AfterMobileListPushDownRefreshListener: plain; only the members this project calls.
package kd.bos.form.events;

public interface AfterMobileListPushDownRefreshListener {
	void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent e);
}
