// Stand-in for the platform's DynamicObjectCollection: plain; only the members this project calls.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Rows of one item type held by a parent data entity (entry rows, multi-select values). */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;

	private DynamicObjectType dynamicObjectType;
	private Object parent;

	public DynamicObjectCollection() {
	}

	public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
		this.dynamicObjectType = dynamicObjectType;
		this.parent = parent;
	}

	public DynamicObjectType getDynamicObjectType() {
		return dynamicObjectType;
	}

	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	/** Adds and returns a new empty row of the item type. */
	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(dynamicObjectType);
		add(row);
		return row;
	}

	@Override
	public boolean add(DynamicObject row) {
		if (row != null && parent != null) {
			row.setParent(parent);
		}
		return super.add(row);
	}

	@Override
	public void add(int index, DynamicObject row) {
		if (row != null && parent != null) {
			row.setParent(parent);
		}
		super.add(index, row);
	}

	@Override
	public boolean addAll(Collection<? extends DynamicObject> rows) {
		for (DynamicObject row : rows) {
			add(row);
		}
		return !rows.isEmpty();
	}
}
