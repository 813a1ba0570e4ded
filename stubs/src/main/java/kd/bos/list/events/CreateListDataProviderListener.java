// Stand-in for the platform's CreateListDataProviderListener: plain; only the members this project calls.
package kd.bos.list.events;

/** Called before a list creates its data provider. */
@FunctionalInterface
public interface CreateListDataProviderListener {

	void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args);
}
