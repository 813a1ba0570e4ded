// Stand-in for the platform's FieldControlRules2RuleReq: plain; only the members this project calls.
package kd.bos.permission.model.perm.req.field;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.permission.api.FieldControlRules;

/** A request to resolve field control rules for rows of data. */
public class FieldControlRules2RuleReq {

	private final DynamicObjectCollection rows;
	private final FieldControlRules fieldControlRules;
	private final String mainOrg;
	private final String dimension;
	private final String dataDimensionField;

	public FieldControlRules2RuleReq(DynamicObjectCollection rows, FieldControlRules fieldControlRules, String mainOrg,
			String dimension, String dataDimensionField) {
		this.rows = rows;
		this.fieldControlRules = fieldControlRules;
		this.mainOrg = mainOrg;
		this.dimension = dimension;
		this.dataDimensionField = dataDimensionField;
	}

	public DynamicObjectCollection getRows() {
		return rows;
	}

	public FieldControlRules getFieldControlRules() {
		return fieldControlRules;
	}

	public String getMainOrg() {
		return mainOrg;
	}

	public String getDimension() {
		return dimension;
	}

	public String getDataDimensionField() {
		return dataDimensionField;
	}
}
