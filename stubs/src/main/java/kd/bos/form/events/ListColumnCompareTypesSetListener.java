// Stand-in for the platform's ListColumnCompareTypesSetListener: plain; only the members this project calls.
package kd.bos.form.events;

@FunctionalInterface
public interface ListColumnCompareTypesSetListener {
	void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent e);
}
