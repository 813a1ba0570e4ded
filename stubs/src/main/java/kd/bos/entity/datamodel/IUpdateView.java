// Stand-in for the platform's IUpdateView: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Rebinds the controls showing a property of one row. */
public interface IUpdateView {

	void updateView(IDataEntityProperty property, DynamicObject dataEntity, int rowIndex, int parentRowIndex);
}
