// Stand-in for the platform's BillListGetEntityTypeListener: plain; only the members this project calls.
package kd.bos.list.events;

/** Called when a list resolves its entity type. */
@FunctionalInterface
public interface BillListGetEntityTypeListener {

	void getEntityType(BillListGetEntityTypeEvent e);
}
