// Stand-in for the platform's ListField: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.list.column.NumberColumnDesc;
import kd.bos.entity.list.column.VoucherNoColumnDesc;

/**
 * A field a list queries: its key ("billno", "org.name", "entryentity.qty"), the query field name
 * (the key unless set), the entity holding it, its property in the query result and in the source
 * entity, and how the list shows, sorts and sums it. Equal when the keys are equal.
 */
public class ListField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String fieldName;
	private String entityName;
	private transient IDataEntityProperty fieldProp;
	private transient IDataEntityProperty srcFieldProp;
	private boolean visible = true;
	private boolean seq;
	private SortType sortType;
	private int summary;
	private boolean listBusinessField;
	private String columnServiceName;
	private Map<String, String> columnServiceContext;

	public ListField() {
	}

	public ListField(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** The key the list knows the field by. */
	public String getListFieldKey() {
		return key;
	}

	/** The field name in the query; the key unless set. */
	public String getFieldName() {
		return fieldName != null ? fieldName : key;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/** The name of the entity holding the field. */
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/** The field's property in the query result. */
	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public void setFieldProp(IDataEntityProperty fieldProp) {
		this.fieldProp = fieldProp;
	}

	/** The field's property in the source entity. */
	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	public void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
		this.srcFieldProp = srcFieldProp;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** True for the row sequence column. */
	public boolean isSeq() {
		return seq;
	}

	public SortType getSortType() {
		return sortType;
	}

	/** 1 when the list sums the field. */
	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	/** True for a field a list service fills rather than the query. */
	public boolean isListBusinessField() {
		return listBusinessField;
	}

	/**
	 * Makes the field one that a column service fills (a business field): its column is named after the service
	 * ("VoucherNoListColumn", "ApproverListColumn") and configured by the context (voucherFieldId, operationKey).
	 */
	public void setColumnService(String columnServiceName, Map<String, String> columnServiceContext) {
		this.columnServiceName = columnServiceName;
		this.columnServiceContext = columnServiceContext == null ? new HashMap<>() : columnServiceContext;
		this.listBusinessField = true;
	}

	/**
	 * The column of the field over a query result of type dt (where '.' in names became '_');
	 * numeric fields get a number column. Null when the result has no such property.
	 */
	public AbstractColumnDesc getColumnDesc(DynamicObjectType dt, String mainOrg, boolean forQing) {
		if (columnServiceName != null) {
			AbstractColumnDesc desc = new AbstractColumnDesc(key, fieldProp, srcFieldProp);
			if ("VoucherNoListColumn".equals(columnServiceName)) {
				VoucherNoColumnDesc voucherNo = new VoucherNoColumnDesc(key, fieldProp, srcFieldProp);
				voucherNo.setListFieldId(columnServiceContext.get("voucherFieldId"));
				voucherNo.setOperationKey(columnServiceContext.get("operationKey"));
				desc = voucherNo;
			}
			desc.setColumnServiceName(columnServiceName);
			return desc;
		}
		IDataEntityProperty resultProp = dt == null ? null : dt.getProperty(getFieldName().replace('.', '_'));
		if (resultProp == null) {
			resultProp = fieldProp;
		}
		if (resultProp == null) {
			return null;
		}
		IDataEntityProperty src = srcFieldProp != null ? srcFieldProp : resultProp;
		if (src instanceof DecimalProp) {
			return new NumberColumnDesc(key, resultProp, src);
		}
		return new AbstractColumnDesc(key, resultProp, src);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ListField && Objects.equals(key, ((ListField) o).key);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(key);
	}

	@Override
	public String toString() {
		return key;
	}
}
