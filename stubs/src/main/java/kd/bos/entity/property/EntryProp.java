// Stand-in for the platform's EntryProp: plain; only the members this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

/** An entry (rows) of a bill; the item type is the entry type. */
public class EntryProp extends DynamicCollectionProperty {
	private static final long serialVersionUID = 1L;
}
