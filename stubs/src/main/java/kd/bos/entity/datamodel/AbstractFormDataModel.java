// Stand-in for the platform's AbstractFormDataModel: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.apache.commons.beanutils.ConvertUtils;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * A data model over DynamicObjects: one data entity of the main entity type (registered in
 * EntityMetadataCache) with its entry rows. Values are read and written by field key; an entry
 * field without a row index uses the entry's current row, and a sub-entry the current row of its
 * parent entry. Changes made outside beginInit/endInit are passed as events to the listeners added
 * and then to the plugins of the view whose services the model shares.
 */
public abstract class AbstractFormDataModel implements IDataModel {

	private static final String FOCUS_ROW = "focusRow";

	/** The current data entity; null until data is created or loaded. */
	protected DynamicObject dataEntity;
	/** The data entity as last written by updateCache; null when the current data is not cached. */
	protected Object repository;
	protected ModelEventProxy modelEventProxy;

	private final String entityName;
	private final String pageId;
	private final Map<Class<?>, Object> services;
	private final Map<String, Object> contextVariables = new HashMap<>();
	private final Map<String, Map<String, Object>> entryStates = new HashMap<>();
	private MainEntityType entityType;
	private int initDepth;
	/** The data entity whose entry rows were added, deleted or moved. */
	private DynamicObject rowsChangedOf;

	public AbstractFormDataModel(String entityName, String pageId, Map<Class<?>, Object> services) {
		this(entityName, pageId, services, null, null);
	}

	/** appId and permissionItem are kept as the context variables "CUR_APP_ID" and "CUR_PERMISSION_ITEM_ID". */
	public AbstractFormDataModel(String entityName, String pageId, Map<Class<?>, Object> services, String appId,
			String permissionItem) {
		this.entityName = entityName;
		this.pageId = pageId;
		this.services = services == null ? new HashMap<>() : services;
		if (appId != null) {
			contextVariables.put("CUR_APP_ID", appId);
		}
		if (permissionItem != null) {
			contextVariables.put("CUR_PERMISSION_ITEM_ID", permissionItem);
		}
		this.modelEventProxy = new ModelEventProxy(this::plugins);
	}

	public String getPageId() {
		return pageId;
	}

	@Override
	public MainEntityType getDataEntityType() {
		if (entityType == null) {
			entityType = EntityMetadataCache.getDataEntityType(entityName);
		}
		return entityType;
	}

	public MainEntityType getMainEntityType() {
		return getDataEntityType();
	}

	@Override
	public <T> T getService(Class<T> serviceType) {
		return serviceType.cast(services.get(serviceType));
	}

	@Override
	public void addDataModelListener(IDataModelListener listener) {
		modelEventProxy.addDataModelListener(listener);
	}

	@Override
	public void addDataModelChangeListener(IDataModelChangeListener listener) {
		modelEventProxy.addDataModelChangeListener(listener);
	}

	// ---- data ----

	@Override
	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	@Override
	public DynamicObject getDataEntity(boolean includeEntry) {
		return dataEntity;
	}

	@Override
	public boolean isDataLoaded() {
		return dataEntity != null;
	}

	/** A new, empty data entity of the main entity type. */
	protected DynamicObject newDataEntity() {
		MainEntityType type = getDataEntityType();
		if (type == null) {
			throw new KDBizException(String.format("Entity %s is not registered.", entityName));
		}
		return new DynamicObject(type);
	}

	@Override
	public Object createNewData() {
		return createNewData(null);
	}

	/**
	 * Makes the given data entity current, or a new one with its defaults: a context variable named
	 * like a header field, else the IDefValueProvider service.
	 */
	@Override
	public Object createNewData(Object newObject) {
		DynamicObject obj;
		if (newObject instanceof DynamicObject) {
			obj = (DynamicObject) newObject;
		} else {
			obj = newDataEntity();
			applyDefaults(getDataEntityType(), obj, true);
		}
		this.dataEntity = obj;
		this.repository = null;
		modelEventProxy.fireAfterCreateNewData(new EventObject(this));
		return obj;
	}

	/** As createNewData; a failed initializer result is thrown as a KDBizException. */
	public Object createNewData(Object newObject, Supplier<OperationResult> initializer) {
		Object obj = createNewData(newObject);
		if (initializer != null) {
			OperationResult result = initializer.get();
			if (result != null && !result.isSuccess()) {
				throw new KDBizException(result.getMessage() == null ? "" : result.getMessage());
			}
		}
		return obj;
	}

	/** Loads the stored data of the key, unless a listener supplies it through the load event. */
	@Override
	public void load(Object pkValue) {
		LoadDataEventArgs args = new LoadDataEventArgs(this, pkValue);
		modelEventProxy.fireLoadData(args);
		DynamicObject obj = args.getDataEntity();
		if (obj == null) {
			obj = BusinessDataReader.loadSingle(pkValue, getDataEntityType());
		}
		this.dataEntity = obj;
		this.repository = null;
	}

	/** Sets the primary key of the current data entity. */
	@Override
	public void setPKValue(Object pkValue) {
		if (dataEntity != null) {
			dataEntity.beginInit();
			try {
				dataEntity.setPkValue(pkValue);
			} finally {
				dataEntity.endInit();
			}
		}
	}

	/**
	 * Copies the field values of src into dst (primary keys left out), entry rows as new rows. Empty
	 * entry rows are copied only with copyEmptyRow; there are no link entries to leave out.
	 */
	protected void copyEntityData(EntityType type, DynamicObject src, DynamicObject dst, int level,
			boolean copyLinkEntry, boolean copyEmptyRow) {
		if (src == null || dst == null) {
			return;
		}
		for (IDataEntityProperty p : type.getProperties()) {
			if (p == type.getPrimaryKey()) {
				continue;
			}
			if (isEntry(p)) {
				EntityType itemType = (EntityType) ((ICollectionProperty) p).getItemType();
				DynamicObjectCollection target = dst.getDynamicObjectCollection(p.getName());
				target.clear();
				for (DynamicObject srcRow : src.getDynamicObjectCollection(p.getName())) {
					if (!copyEmptyRow && isEmptyRow(itemType, srcRow)) {
						continue;
					}
					DynamicObject row = new DynamicObject(itemType);
					copyEntityData(itemType, srcRow, row, level + 1, copyLinkEntry, copyEmptyRow);
					target.add(row);
				}
			} else if (p instanceof ICollectionProperty) {
				DynamicObjectCollection target = dst.getDynamicObjectCollection(p.getName());
				DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) p).getItemType();
				target.clear();
				for (DynamicObject srcRow : src.getDynamicObjectCollection(p.getName())) {
					DynamicObject row = new DynamicObject(itemType);
					for (IDataEntityProperty ip : itemType.getProperties()) {
						if (ip != itemType.getPrimaryKey()) {
							ip.setValue(row, ip.getValue(srcRow));
						}
					}
					target.add(row);
				}
			} else {
				p.setValue(dst, p.getValue(src));
			}
		}
	}

	// ---- values ----

	@Override
	public IDataEntityProperty getProperty(String key) {
		MainEntityType type = getDataEntityType();
		return type == null || key == null ? null : type.findProperty(key);
	}

	@Override
	public Object getValue(String key) {
		return getValue(key, -1, -1);
	}

	@Override
	public Object getValue(String key, int rowIndex) {
		return getValue(key, rowIndex, -1);
	}

	/** An unknown key is passed to the data entity, which refuses it. */
	@Override
	public Object getValue(String key, int rowIndex, int parentRowIndex) {
		IDataEntityProperty p = getProperty(key);
		if (p == null) {
			return dataEntity == null ? null : dataEntity.get(key);
		}
		DynamicObject row = rowOf(entityOf(p), rowIndex, parentRowIndex);
		return row == null ? null : p.getValue(row);
	}

	@Override
	public void setValue(String key, Object value) {
		setValue(key, value, -1, -1);
	}

	@Override
	public void setValue(String key, Object value, int rowIndex) {
		setValue(key, value, rowIndex, -1);
	}

	/**
	 * A reference field takes a data entity or its primary key (the stored record is looked up); a
	 * multi-select field takes an array or collection of keys. Unchanged values raise no event.
	 */
	@Override
	public void setValue(String key, Object value, int rowIndex, int parentRowIndex) {
		IDataEntityProperty p = getProperty(key);
		if (p == null) {
			if (dataEntity != null) {
				dataEntity.set(key, value);
			}
			return;
		}
		EntityType entity = entityOf(p);
		int row = rowIndex;
		int parentRow = parentRowIndex;
		if (entity instanceof EntryType) {
			if (row < 0) {
				row = getEntryCurrentRowIndex(entity.getName());
			}
			if (entity.getParent() instanceof EntryType && parentRow < 0) {
				parentRow = getEntryCurrentRowIndex(entity.getParent().getName());
			}
		} else {
			row = 0;
			parentRow = -1;
		}
		DynamicObject owner = rowOf(entity, row, parentRow);
		if (owner == null) {
			return;
		}
		Object oldValue = p.getValue(owner);
		if (oldValue instanceof DynamicObjectCollection) {
			oldValue = new ArrayList<>((DynamicObjectCollection) oldValue);
		}
		if (initDepth > 0) {
			owner.beginInit();
		}
		try {
			assign(owner, p, value);
		} finally {
			if (initDepth > 0) {
				owner.endInit();
			}
		}
		Object newValue = p.getValue(owner);
		if (initDepth > 0 || sameValue(oldValue, newValue)) {
			return;
		}
		ChangeData change = new ChangeData(row, entity.getParent() instanceof EntryType ? parentRow : -1, owner,
				oldValue, newValue);
		modelEventProxy.firePropertyChanged(new PropertyChangedArgs(p, new ChangeData[] { change }));
	}

	// ---- entries ----

	@Override
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		EntityType entry = entryType(entryKey);
		return entry == null ? null : entryRows(entry, -1);
	}

	@Override
	public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
		return getEntryRowEntity(entryKey, rowIndex, -1);
	}

	@Override
	public DynamicObject getEntryRowEntity(String entryKey, int rowIndex, int parentRowIndex) {
		EntityType entry = entryType(entryKey);
		if (entry == null || rowIndex < 0) {
			return null;
		}
		return rowOf(entry, rowIndex, parentRowIndex);
	}

	@Override
	public int getEntryRowCount(String entryKey) {
		DynamicObjectCollection rows = getEntryEntity(entryKey);
		return rows == null ? 0 : rows.size();
	}

	/** The entry's current (focused) row as kept in its grid state; -1 when none. */
	@Override
	public int getEntryCurrentRowIndex(String entryKey) {
		Object row = getEntryState(entryKey).get(FOCUS_ROW);
		if (row instanceof Number) {
			return ((Number) row).intValue();
		}
		return row == null ? -1 : Integer.parseInt(row.toString());
	}

	@Override
	public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
		setEntryCurrentRowIndex(entryKey, rowIndex, true);
	}

	public void setEntryCurrentRowIndex(String entryKey, int rowIndex, boolean sendClientAction) {
		Map<String, Object> state = getEntryState(entryKey);
		state.put(FOCUS_ROW, rowIndex);
		setEntryGridState(entryKey, state);
	}

	/** The grid state of an entry (selection, focus, paging); kept in the model by default. */
	protected Map<String, Object> getEntryState(String entryKey) {
		return entryStates.computeIfAbsent(entryKey, k -> new HashMap<>());
	}

	protected void setEntryGridState(String entryKey, Map<String, Object> state) {
		entryStates.put(entryKey, state);
	}

	@Override
	public int createNewEntryRow(String entryKey) {
		return insertEntryRow(entryKey, -1);
	}

	/** A rowIndex outside the rows appends. */
	@Override
	public int insertEntryRow(String entryKey, int rowIndex) {
		EntityType entry = requireEntry(entryKey);
		DynamicObjectCollection rows = entryRows(entry, -1);
		if (rows == null) {
			throw new KDBizException(String.format("Entry %s has no parent row to add to.", entryKey));
		}
		boolean append = rowIndex < 0 || rowIndex >= rows.size();
		int index = append ? rows.size() : rowIndex;
		EntryProp prop = entryProp(entry);
		modelEventProxy.fireBeforeAddRow(new BeforeAddRowEventArgs(prop, append ? -1 : index, 1));
		DynamicObject row = new DynamicObject(entry);
		applyDefaults(entry, row, false);
		rows.add(index, row);
		markRowsChanged();
		modelEventProxy.fireAfterAddRow(new AfterAddRowEventArgs(prop,
				new RowDataEntity[] { new RowDataEntity(index, row) }, append ? -1 : index, false));
		return index;
	}

	/** Indexes outside the rows are ignored. */
	@Override
	public void deleteEntryRows(String entryKey, int[] rowIndexs) {
		EntityType entry = requireEntry(entryKey);
		DynamicObjectCollection rows = entryRows(entry, -1);
		if (rows == null || rowIndexs == null) {
			return;
		}
		TreeSet<Integer> valid = new TreeSet<>();
		for (int r : rowIndexs) {
			if (r >= 0 && r < rows.size()) {
				valid.add(r);
			}
		}
		if (valid.isEmpty()) {
			return;
		}
		int[] deleted = valid.stream().mapToInt(Integer::intValue).toArray();
		EntryProp prop = entryProp(entry);
		modelEventProxy.fireBeforeDeleteRow(new BeforeDeleteRowEventArgs(prop, deleted));
		for (Integer r : valid.descendingSet()) {
			rows.remove(r.intValue());
		}
		markRowsChanged();
		modelEventProxy.fireAfterDeleteRow(new AfterDeleteRowEventArgs(prop, deleted));
	}

	/** Each row moves one up; a row already at the top stays (step 0). */
	@Override
	public void moveEntryRowUp(String entryKey, int[] rowIndexs) {
		moveRows(entryKey, rowIndexs, -1);
	}

	/** Each row moves one down; a row already at the bottom stays (step 0). */
	@Override
	public void moveEntryRowDown(String entryKey, int[] rowIndexs) {
		moveRows(entryKey, rowIndexs, 1);
	}

	private void moveRows(String entryKey, int[] rowIndexs, int direction) {
		EntityType entry = requireEntry(entryKey);
		DynamicObjectCollection rows = entryRows(entry, -1);
		if (rows == null || rowIndexs == null || rowIndexs.length == 0) {
			return;
		}
		int[] sorted = rowIndexs.clone();
		Arrays.sort(sorted);
		Map<Integer, Integer> stepOf = new HashMap<>();
		Set<Integer> moved = new LinkedHashSet<>();
		for (int i = 0; i < sorted.length; i++) {
			int r = direction < 0 ? sorted[i] : sorted[sorted.length - 1 - i];
			int target = r + direction;
			if (r < 0 || r >= rows.size() || target < 0 || target >= rows.size() || moved.contains(target)) {
				stepOf.put(r, 0);
				moved.add(r);
				continue;
			}
			DynamicObject row = rows.get(r);
			rows.set(r, rows.get(target));
			rows.set(target, row);
			stepOf.put(r, 1);
			moved.add(target);
		}
		List<Integer> steps = new ArrayList<>();
		for (int r : rowIndexs) {
			steps.add(stepOf.getOrDefault(r, 0));
		}
		if (moved.size() > 0) {
			markRowsChanged();
		}
		AfterMoveEntryEventArgs args = new AfterMoveEntryEventArgs(entryProp(entry), rowIndexs, steps, rows.size());
		if (direction < 0) {
			modelEventProxy.fireAfterMoveEntryUp(args);
		} else {
			modelEventProxy.fireAfterMoveEntryDown(args);
		}
	}

	@Override
	public void moveEntryRowTop(String entryKey, int[] rowIndexs) {
		moveRowsToEnd(entryKey, rowIndexs, true);
	}

	@Override
	public void moveEntryRowBottom(String entryKey, int[] rowIndexs) {
		moveRowsToEnd(entryKey, rowIndexs, false);
	}

	/** The rows keep their order at the top (or bottom); each row's step is how far it moved. */
	private void moveRowsToEnd(String entryKey, int[] rowIndexs, boolean top) {
		EntityType entry = requireEntry(entryKey);
		DynamicObjectCollection rows = entryRows(entry, -1);
		if (rows == null || rowIndexs == null || rowIndexs.length == 0) {
			return;
		}
		TreeSet<Integer> valid = new TreeSet<>();
		for (int r : rowIndexs) {
			if (r >= 0 && r < rows.size()) {
				valid.add(r);
			}
		}
		List<DynamicObject> moved = new ArrayList<>();
		List<DynamicObject> rest = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			(valid.contains(i) ? moved : rest).add(rows.get(i));
		}
		List<DynamicObject> order = new ArrayList<>(top ? moved : rest);
		order.addAll(top ? rest : moved);
		List<Integer> steps = new ArrayList<>();
		for (int r : rowIndexs) {
			int to = valid.contains(r) ? (top ? moved.indexOf(rows.get(r)) : rest.size() + moved.indexOf(rows.get(r))) : r;
			steps.add(Math.abs(to - r));
		}
		for (int i = 0; i < order.size(); i++) {
			rows.set(i, order.get(i));
		}
		markRowsChanged();
		AfterMoveEntryEventArgs args = new AfterMoveEntryEventArgs(entryProp(entry), rowIndexs, steps, rows.size());
		if (top) {
			modelEventProxy.fireAfterSetEntryTop(args);
		} else {
			modelEventProxy.fireAfterSetEntryBottom(args);
		}
	}

	/** The paging of an entry held by the data entity; created with getEntryPageSize when absent. */
	@Override
	public EntryInfo getEntryPageInfo(String entryKey) {
		Map<String, EntryInfo> infos = dataEntity == null ? null : dataEntity.getDataEntityState().getEntryInfos();
		EntryInfo info = infos == null ? null : infos.get(entryKey);
		if (info == null) {
			info = new EntryInfo();
			info.setPageSize(getEntryPageSize());
			if (infos != null) {
				infos.put(entryKey, info);
			}
		}
		return info;
	}

	/** Rows per entry page: system property "entry.pagesize", else 100. */
	public int getEntryPageSize() {
		return Integer.getInteger("entry.pagesize", 100);
	}

	/** No client-side row filter is kept, so every row counts. */
	@Override
	public int getFilterEntryRowCount(String entryKey) {
		return getEntryRowCount(entryKey);
	}

	/** No client-side row filter is kept, so each row keeps its index. */
	@Override
	public List<Integer> getFilterIndexByRowKeys(String entryKey, List<Integer> rowKeys) {
		return rowKeys == null ? new ArrayList<>() : new ArrayList<>(rowKeys);
	}

	// ---- state ----

	/** Values set until endInit mark no change and raise no events. */
	@Override
	public void beginInit() {
		initDepth++;
	}

	@Override
	public void endInit() {
		if (initDepth > 0) {
			initDepth--;
		}
	}

	/** True when a field or an entry row changed since the data was created or loaded. */
	@Override
	public boolean getDataChanged() {
		return dataEntity != null && (rowsChangedOf == dataEntity || !changedNames(getDataEntityType(), dataEntity).isEmpty());
	}

	/** The changed fields by display name (or key), comma separated; empty when nothing changed. */
	@Override
	public String getChangeDesc() {
		if (dataEntity == null) {
			return "";
		}
		return String.join(", ", changedNames(getDataEntityType(), dataEntity));
	}

	@Override
	public Object getContextVariable(String name) {
		return contextVariables.get(name);
	}

	@Override
	public void putContextVariable(String name, Object value) {
		contextVariables.put(name, value);
	}

	@Override
	public void removeContextVariable(String name) {
		contextVariables.remove(name);
	}

	/** The current user's setting, from the user settings service. */
	@Override
	public String getCurrUserSetting(String key) {
		return UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()), key);
	}

	/** The data lives in this model for the life of its view; this records it as the cached copy. */
	@Override
	public void updateCache() {
		this.repository = dataEntity;
	}

	/** Lets the page cache expire after the given seconds. */
	protected void cacheExpireAfter(int seconds) {
		IPageCache pageCache = getService(IPageCache.class);
		if (pageCache != null) {
			pageCache.expireAfter(seconds);
		}
	}

	/** Drops the data, the listeners and the context. */
	public void release() {
		dataEntity = null;
		repository = null;
		rowsChangedOf = null;
		contextVariables.clear();
		entryStates.clear();
		modelEventProxy.clear();
	}

	// ---- helpers ----

	private List<?> plugins() {
		FormViewPluginProxy proxy = getService(FormViewPluginProxy.class);
		return proxy == null ? null : proxy.getPlugIns();
	}

	private static boolean isEntry(IDataEntityProperty p) {
		return p instanceof ICollectionProperty && ((ICollectionProperty) p).getItemType() instanceof EntityType;
	}

	private EntityType entityOf(IDataEntityProperty p) {
		IDataEntityType parent = p.getParent();
		return parent instanceof EntityType ? (EntityType) parent : getDataEntityType();
	}

	private EntityType entryType(String entryKey) {
		MainEntityType type = getDataEntityType();
		EntityType entry = type == null ? null : type.getAllEntities().get(entryKey);
		return entry instanceof EntryType ? entry : null;
	}

	private EntityType requireEntry(String entryKey) {
		EntityType entry = entryType(entryKey);
		if (entry == null) {
			throw new KDBizException(String.format("%s is not an entry of %s.", entryKey, entityName));
		}
		return entry;
	}

	private EntryProp entryProp(EntityType entry) {
		IDataEntityType parent = entry.getParent();
		IDataEntityProperty p = parent == null ? getDataEntityType().findProperty(entry.getName())
				: parent.getProperties().get(entry.getName());
		return p instanceof EntryProp ? (EntryProp) p : null;
	}

	/** The data entity holding the entity's fields: the main data, or a row (current row when index < 0). */
	private DynamicObject rowOf(EntityType entity, int rowIndex, int parentRowIndex) {
		if (!(entity instanceof EntryType)) {
			return dataEntity;
		}
		DynamicObjectCollection rows = entryRows(entity, parentRowIndex);
		int index = rowIndex >= 0 ? rowIndex : getEntryCurrentRowIndex(entity.getName());
		return rows != null && index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	/** The rows of an entry under its parent: the main data, or the parent entry's row (current when index < 0). */
	private DynamicObjectCollection entryRows(EntityType entry, int parentRowIndex) {
		IDataEntityType parentType = entry.getParent();
		DynamicObject parent = parentType instanceof EntryType ? rowOf((EntityType) parentType, parentRowIndex, -1)
				: dataEntity;
		return parent == null ? null : parent.getDynamicObjectCollection(entry.getName());
	}

	private void markRowsChanged() {
		if (initDepth == 0) {
			rowsChangedOf = dataEntity;
		}
	}

	/** Sets defaults on a new data entity or row, without marking changes, and fills references by id. */
	private void applyDefaults(EntityType type, DynamicObject obj, boolean fromContext) {
		IDefValueProvider provider = getService(IDefValueProvider.class);
		obj.beginInit();
		try {
			for (IDataEntityProperty p : type.getProperties()) {
				if (isEntry(p) || p == type.getPrimaryKey()) {
					continue;
				}
				Object value = null;
				if (fromContext && contextVariables.containsKey(p.getName())) {
					value = contextVariables.get(p.getName());
				} else if (fromContext && type instanceof BillEntityType && p.getName().equals(((BillEntityType) type).getBillType())
						&& contextVariables.get("DEFAULT_BILLTYPE_ID") != null) {
					// the bill type handed over by the bill's controller or a bill-type change
					value = contextVariables.get("DEFAULT_BILLTYPE_ID");
				} else if (fromContext && type instanceof BillEntityType && p == ((BillEntityType) type).getMainOrgProperty()
						&& contextVariables.get("SELECT_ORG_ID") != null) {
					// the main org handed over by the bill's controller or kept across a bill-type change
					value = contextVariables.get("SELECT_ORG_ID");
				} else if (provider != null && p instanceof IFieldHandle) {
					FieldDefValue def = provider.getDefValue2((IFieldHandle) p);
					value = def != null ? def.getValue() : provider.getDefValue((IFieldHandle) p);
				}
				if (value != null) {
					assign(obj, p, value);
				}
			}
		} finally {
			obj.endInit();
		}
		BusinessDataReader.loadRefence(new Object[] { obj }, type);
	}

	/**
	 * Writes a value, turning keys into stored records for reference and multi-select fields, and text
	 * into the type of a decimal, integer, long, boolean or date field.
	 */
	private void assign(DynamicObject owner, IDataEntityProperty p, Object value) {
		if (p instanceof DynamicComplexProperty && value != null && !(value instanceof DynamicObject)) {
			Object ref = reference((DynamicComplexProperty) p, value);
			p.setValue(owner, ref != null ? ref : value);
		} else if (p instanceof ICollectionProperty && !isEntry(p) && value != null
				&& !(value instanceof DynamicObjectCollection)) {
			DynamicObjectCollection rows = owner.getDynamicObjectCollection(p.getName());
			DynamicObjectType itemType = (DynamicObjectType) ((ICollectionProperty) p).getItemType();
			rows.clear();
			for (Object item : toList(value)) {
				rows.add(item instanceof DynamicObject ? (DynamicObject) item : itemRow(itemType, item));
			}
			p.setValue(owner, rows);
		} else {
			p.setValue(owner, value instanceof String ? typed(p.getPropertyType(), (String) value) : value);
		}
	}

	/** The text in the field's type (blank text: no value); other types keep the text as given. */
	private static Object typed(Class<?> type, String value) {
		if (type == null || !(Number.class.isAssignableFrom(type) || type == Boolean.class || type == Date.class)) {
			return value;
		}
		String text = value.trim();
		if (text.isEmpty()) {
			return null;
		}
		if (type != Date.class) {
			return ConvertUtils.convert(text, type);
		}
		try {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			throw new KDBizException(e.getMessage());
		}
	}

	/** A row of a multi-select field pointing at the record with the key. */
	private DynamicObject itemRow(DynamicObjectType itemType, Object key) {
		DynamicObject row = new DynamicObject(itemType);
		for (IDataEntityProperty ip : itemType.getProperties()) {
			if (ip instanceof DynamicComplexProperty) {
				Object ref = reference((DynamicComplexProperty) ip, key);
				ip.setValue(row, ref != null ? ref : key);
				break;
			}
		}
		return row;
	}

	/** The stored record a reference key points at; null when none is stored. */
	private static DynamicObject reference(DynamicComplexProperty p, Object key) {
		if (key == null || "".equals(key) || (key instanceof Number && ((Number) key).longValue() == 0L)) {
			return null;
		}
		DynamicObjectType refType = p.getDynamicComplexPropertyType();
		if (refType == null && p instanceof BasedataProp && ((BasedataProp) p).getBaseEntityId() != null) {
			refType = EntityMetadataCache.getDataEntityType(((BasedataProp) p).getBaseEntityId());
		}
		return refType == null ? null : BusinessDataServiceHelper.loadSingle(key, refType);
	}

	private static List<Object> toList(Object value) {
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		List<Object> single = new ArrayList<>();
		single.add(value);
		return single;
	}

	private static boolean sameValue(Object a, Object b) {
		if (a instanceof DynamicObject && b instanceof DynamicObject) {
			return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue())
					&& ((DynamicObject) a).getDataEntityType() == ((DynamicObject) b).getDataEntityType();
		}
		if (a instanceof java.math.BigDecimal && b instanceof java.math.BigDecimal) {
			return ((java.math.BigDecimal) a).compareTo((java.math.BigDecimal) b) == 0;
		}
		return Objects.equals(a, b);
	}

	private static boolean isEmptyRow(EntityType type, DynamicObject row) {
		for (IDataEntityProperty p : type.getProperties()) {
			if (p == type.getPrimaryKey()) {
				continue;
			}
			Object v = p.getValue(row);
			if (v instanceof Collection ? !((Collection<?>) v).isEmpty()
					: v != null && !"".equals(v) && !Boolean.FALSE.equals(v)
							&& !(v instanceof Number && ((Number) v).doubleValue() == 0d)) {
				return false;
			}
		}
		return true;
	}

	/** Display names (or keys) of the changed fields of the data entity and its rows. */
	private static Set<String> changedNames(EntityType type, DynamicObject obj) {
		Set<String> names = new LinkedHashSet<>();
		if (type == null || obj == null) {
			return names;
		}
		for (String name : obj.getDataEntityState().getChangedProperties()) {
			IDataEntityProperty p = type.getProperties().get(name);
			String caption = p != null && p.getDisplayName() != null ? p.getDisplayName().getLocaleValue() : null;
			names.add(caption == null || caption.isEmpty() ? name : caption);
		}
		for (IDataEntityProperty p : type.getProperties()) {
			if (isEntry(p)) {
				EntityType itemType = (EntityType) ((ICollectionProperty) p).getItemType();
				for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
					names.addAll(changedNames(itemType, row));
				}
			}
		}
		return names;
	}
}
