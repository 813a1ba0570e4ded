// Stand-in for the platform's NumberFormatProvider: plain; only the members this project calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.NumberPrecision;

/** Gives the precision of a numeric field in a row. */
public interface NumberFormatProvider {

	NumberPrecision getFormatPrecision(String fieldName, DynamicObject rowData);
}
