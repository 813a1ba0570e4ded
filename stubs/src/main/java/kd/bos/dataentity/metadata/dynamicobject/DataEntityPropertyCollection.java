// Stand-in for the platform's DataEntityPropertyCollection: plain; only the members this project calls.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** The properties of a type, in order, also found by name. */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
	private static final long serialVersionUID = 1L;

	public IDataEntityProperty get(String name) {
		if (name == null) {
			return null;
		}
		for (IDataEntityProperty p : this) {
			if (name.equals(p.getName())) {
				return p;
			}
		}
		return null;
	}

	public boolean containsKey(String name) {
		return get(name) != null;
	}
}
