// Stand-in for the platform's BeforeCreateListDataProviderArgs: plain; only the members this project calls.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.list.IListDataProvider;

/** Raised before a list creates its data provider; none is supplied here (null). */
public class BeforeCreateListDataProviderArgs extends EventObject {
	private static final long serialVersionUID = 1L;

	private IListDataProvider listDataProvider;

	public BeforeCreateListDataProviderArgs(Object source) {
		super(source);
	}

	public IListDataProvider getListDataProvider() {
		return listDataProvider;
	}
}
