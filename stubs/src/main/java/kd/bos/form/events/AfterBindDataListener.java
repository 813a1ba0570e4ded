// Stand-in for the platform's AfterBindDataListener: plain; only the members this project calls.
package kd.bos.form.events;

@FunctionalInterface
public interface AfterBindDataListener {
	void afterBindData(AfterBindDataEvent e);
}
