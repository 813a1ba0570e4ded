// Stand-in for the platform's FieldFormatContext: plain; only the members this project calls.
package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;

/** What a page of list rows is formatted with: the entity, the columns, the rows and the options. */
public class FieldFormatContext {
	private final MainEntityType entityType;
	private final List<AbstractColumnDesc> columns;
	private DynamicObjectCollection pageData;
	private boolean forExport;
	private boolean forQing;
	private int perPageSize;
	private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

	public FieldFormatContext(MainEntityType entityType, List<AbstractColumnDesc> columns, DynamicObjectCollection pageData) {
		this.entityType = entityType;
		this.columns = columns == null ? new ArrayList<>() : columns;
		this.pageData = pageData;
	}

	public MainEntityType getEntityType() {
		return entityType;
	}

	public List<AbstractColumnDesc> getColumns() {
		return columns;
	}

	public void setPageData(DynamicObjectCollection pageData) {
		this.pageData = pageData;
	}

	public void setForExport(boolean forExport) {
		this.forExport = forExport;
	}

	public void setForQing(boolean forQing) {
		this.forQing = forQing;
	}

	public void setPerPageSize(int perPageSize) {
		this.perPageSize = perPageSize;
	}

	public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
		return packageDataListeners;
	}

	public void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners) {
		this.packageDataListeners = packageDataListeners == null ? new ArrayList<>() : packageDataListeners;
	}
}
