// Stand-in for the platform's DynamicCollectionProperty: plain; only the members this project calls.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/** A collection of data entities of the item type (entry rows, multi-select references). */
public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
	private static final long serialVersionUID = 1L;

	private DynamicObjectType itemType;

	public DynamicCollectionProperty() {
		setPropertyType(DynamicObjectCollection.class);
	}

	public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
		super(name, DynamicObjectCollection.class);
		setItemType(itemType);
	}

	@Override
	public DynamicObjectType getItemType() {
		return itemType;
	}

	public void setItemType(IDataEntityType itemType) {
		this.itemType = (DynamicObjectType) itemType;
		if (this.itemType != null && this.itemType.getParent() == null && getParent() != null) {
			this.itemType.setParent(getParent());
		}
	}

	@Override
	public void setParent(IDataEntityType parent) {
		super.setParent(parent);
		if (itemType != null && itemType.getParent() == null) {
			itemType.setParent(parent);
		}
	}
}
