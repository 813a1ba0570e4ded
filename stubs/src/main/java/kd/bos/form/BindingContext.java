// Stand-in for the platform's BindingContext: plain; only the members this project calls.
package kd.bos.form;

/** What a control binds to: a data entity (or model), its row index and its parent row index. */
public class BindingContext {
	private final Object entityType;
	private final Object dataEntity;
	private final int rowIndex;
	private final int parentRowIndex;
	private boolean callByUpdateView;

	public BindingContext(Object dataEntity) {
		this(null, dataEntity, 0, -1);
	}

	public BindingContext(Object dataEntity, int rowIndex) {
		this(null, dataEntity, rowIndex, -1);
	}

	public BindingContext(Object dataEntity, int rowIndex, int parentRowIndex) {
		this(null, dataEntity, rowIndex, parentRowIndex);
	}

	public BindingContext(Object entityType, Object dataEntity, int rowIndex) {
		this(entityType, dataEntity, rowIndex, -1);
	}

	private BindingContext(Object entityType, Object dataEntity, int rowIndex, int parentRowIndex) {
		this.entityType = entityType;
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
		this.parentRowIndex = parentRowIndex;
	}

	@SuppressWarnings("unchecked")
	public <T> T getEntityType() {
		return (T) entityType;
	}

	@SuppressWarnings("unchecked")
	public <T> T getDataEntity() {
		return (T) dataEntity;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getParentRowIndex() {
		return parentRowIndex;
	}

	public void setCallByUpdateView(boolean callByUpdateView) {
		this.callByUpdateView = callByUpdateView;
	}
}
