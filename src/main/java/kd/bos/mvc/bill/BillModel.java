/*
 * Holds the data of one bill page: creating new bills, loading one by primary key, copying from a
 * saved bill, and refreshing chosen fields from the database. Loading, pushing and creating each
 * replace dataEntity and reset repository. They then set up or release a TableModelCache for the
 * page. That cache is used only when the bill parameter enabling server-side entry filter/sort is
 * on and some entry has more rows than its page size. Loading mode (full, head only, or first
 * entry page) is chosen from context variables set by whoever initialized the model, plus a system
 * property. Most public operations run inside an EntityTracer span of type "datamodel".
 */
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.splittingread.ThreadReadWriteContext;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.TableModelCache;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.param.ParameterReader;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillModel extends FormDataModel implements IBillModel {

	private final static Log log = LogFactory.getLog(BillModel.class);

	private static final String SPAN_TYPE_NAME = "datamodel";
	/**
	 * Memoized answer of TableModelCache.isTableCache for this page; null means not yet asked, and
	 * clearTableModelCache resets it to null after releasing the cache.
	 */
	private Boolean isTableCache;

	public BillModel(String entityNumber, String pageId, Map<Class<?>, Object> services) {
		super(entityNumber, pageId, services);
	}

	public BillModel(String entityNumber, String pageId, Map<Class<?>, Object> services, String appId,
			String permissionItem) {
		super(entityNumber, pageId, services, appId, permissionItem);
	}

	@SuppressWarnings("deprecation")
	public boolean isFromWebApi() {
		return Boolean.TRUE.equals(getContextVariable("MODEL_INIT_BY_WEBAPI"));
	}

	@SuppressWarnings("deprecation")
	private boolean isLoadHeadOnly() {
		return Boolean.TRUE.equals(getContextVariable("MODEL_INIT_LOADHEADONLY"));
	}

	@SuppressWarnings("deprecation")
	private boolean isLoadSplitpage() {
		return Boolean.TRUE.equals(getContextVariable("MODEL_INIT_LOADSPLITPAGE"));
	}

	@Override
	protected DynamicObject newDataEntity() {
		return super.newDataEntity();
	}

	@Override
	@KSMethod
	public Object createNewData(Object newObject) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.createNewData")) {
			Object obj = super.createNewData(newObject);
			BillEntityType bt = (BillEntityType) getDataEntityType();
			// Only bill types with a non-blank entity type id get the EntityTypeId stamp, and the
			// stamp uses the main entity type's name.
			if (!StringUtils.isNotBlank(bt.getEntityTypeId()))
				return obj;
			((DynamicObject) obj).set("EntityTypeId", getMainEntityType().getName());
			return obj;
		}
	}

	@Override
	public Object createNewData(Object newObject, Supplier<OperationResult> initializer) {
		// Any table cache left from previously shown data is released before the new data entity
		// is built.
		clearTableModelCache();
		return super.createNewData(newObject, initializer);
	}

	/**
	 * Installs an already built data entity directly, without load events or initializer, and
	 * drops the repository and the table cache tied to the old data.
	 */
	public void push(Object newObject) {
		this.dataEntity = (DynamicObject) newObject;
		this.repository = null;
		clearTableModelCache();
	}

	@KSMethod
	public DynamicObject getMainOrgUnit() {
		BillEntityType billType = (BillEntityType) getDataEntityType();
		if (billType != null) {
			MainOrgProp mainOrgProperty = billType.getMainOrgProperty();
			if (mainOrgProperty == null)
				return null;
			// The main org property holds a base data object, so the cast relies on that property
			// type.
			return (DynamicObject) getValue(mainOrgProperty.getName());
		}
		return null;
	}

	@KSMethod
	public Long getMainOrgId() {
		DynamicObject orgObj = getMainOrgUnit();
		if (orgObj == null)
			return null;
		// The pk is converted through its string form, so any numeric key type maps to a Long, but
		// a non-numeric pk makes Long.parseLong throw NumberFormatException.
		return Long.parseLong(String.valueOf(orgObj.getPkValue()));
	}

	@KSMethod
	public Object getPKValue() {
		return getDataEntity().getPkValue();
	}

	/**
	 * 在Bill类别中不允许设置 PKValue
	 */
	@Override
	@KSMethod
	public void setPKValue(Object value) {
	}

	@KSMethod
	public void load(Object pkId, Supplier<OperationResult> initializer) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.load", EntityTraceHint.getHintLinkAPM())) {
			LoadDataEventArgs loadArgs;
			span.addTag("pkid", String.valueOf(pkId));
			loadArgs = new LoadDataEventArgs(this, pkId);
			// Load-data listeners may supply the entity themselves; the database is read only when
			// none did.
			modelEventProxy.fireLoadData(loadArgs);
			this.dataEntity = loadArgs.getDataEntity();
			if (this.dataEntity == null) {
				// The reads run inside a thread write context opened by DB.beginThreadWrite and
				// closed by the try block.
				try (ThreadReadWriteContext ctx = DB.beginThreadWrite()) {
					if (isLoadHeadOnly()) {
						this.dataEntity = BusinessDataReader.loadHead(pkId, getDataEntityType());
					}
					else {
						// Either the system property billmodel.splitpage=true or the
						// MODEL_INIT_LOADSPLITPAGE context variable loads only entry rows from
						// index 0 up to getEntryPageSize.
						boolean splitPage = Boolean
								.parseBoolean(System.getProperty("billmodel.splitpage", "false"));
						if (splitPage || isLoadSplitpage()) {
							this.dataEntity = BusinessDataReader.loadSingle(pkId, getDataEntityType(), 0,
									getEntryPageSize());
						} else {
							this.dataEntity = BusinessDataReader.loadSingle(pkId, getDataEntityType());
						}
					}
				}
			}
		}
		// Runs after the span closes on both the listener path and the database path, so the
		// repository and table cache always follow the newly loaded entity.
		this.repository = null;
		initTableModelCache(this.dataEntity);
		if (initializer != null) {
			OperationResult result = initializer.get();
			// A failed initializer aborts the load with its own message, or with a localized
			// generic message when that message is blank; the loaded data remains in place.
			if (!result.isSuccess()) {
				throw new KDBizException(StringUtils.isNotBlank(result.getMessage()) ? result.getMessage() : ResManager
						.loadKDString("调用初始化失败！", "BillModel_0", "bos-form-mvc",new Object[0]));
			}
		}
	}

	@Override
	@KSMethod
	public void load(Object pkId) {
		load(pkId, null);
	}

	public boolean useTableCache() {
		try (EntityTraceSpan span = EntityTracer.create("datamodel","useTableCache")) {
			if (this.isTableCache == null) {
				this.isTableCache = TableModelCache.isTableCache(getPageId());
			}
			span.addLocaleTag("isTableCache",  this.isTableCache);
			return this.isTableCache;
		}
	}

	private void initTableModelCache(DynamicObject dataEntity) {
		// The table cache is enabled per bill type by the bosentryserverfiltersort bill parameter;
		// a parameter record without that property counts as off.
		boolean isSysPropOn = false;
		String paramKey = "bosentryserverfiltersort";
		DynamicObject billParamObj = ParameterReader.getBillParameter(dataEntity.getDataEntityType().getName());
		if (null != billParamObj && billParamObj.getDataEntityType().getProperties().containsKey(paramKey)) {
			isSysPropOn = billParamObj.getBoolean(paramKey);
		}
		if (!isSysPropOn) {
			clearTableModelCache();
			return;
		}
		boolean isSplitPage = false;
		if (dataEntity.getDataEntityState().getEntryInfos() != null) {
			Iterator<Map.Entry<String, EntryInfo>> iterator = dataEntity.getDataEntityState().getEntryInfos()
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, EntryInfo> item = iterator.next();
				EntryInfo entryInfo = item.getValue();
				if (entryInfo.getRowCount() == null) {
					continue;
				}
				// Example: an entry with rowCount 120 and pageSize 100 marks the bill as
				// split-paged, and the cache is built; entries whose rowCount is null are ignored.
				if (entryInfo.getRowCount().intValue() > entryInfo.getPageSize()) {
					isSplitPage = true;
					break;
				}
			}
		}
		if (isSplitPage) {
			TableModelCache cache = new TableModelCache(this, getDataEntityType(), getPageId());
			cache.initTable(dataEntity);
		} else {
			clearTableModelCache();
		}
	}

	private void clearTableModelCache() {
		// Releasing is skipped when this page does not use the table cache, so calling this on a
		// page without one does nothing.
		if (useTableCache()) {
			this.isTableCache = null;
			TableModelCache cache = new TableModelCache(this, getDataEntityType(), getPageId());
			cache.release();
		}
	}

	/**
	 * 从DB中同步新的数据，fieldKeys传哪些字段，就同步哪些字段，注意：只同步同一页的字段，各个分录一一对应；
	 */
	@KSMethod
	public void syncDataFromDB(Collection<String> fieldKeys) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.syncDataFromDB")) {
			PKFieldProp pkFieldProp = (PKFieldProp) getDataEntityType().getPrimaryKey();
			Object pkValue = getPKValue();
			// Skips the reload when the primary key's value comparator matches the current pk
			// value.
			if (pkFieldProp.getValueComparator().compareValue(pkValue)) {
				return;
			}
			getDataEntity(true);
			// Loads only the sub-entity type limited to fieldKeys, so the database read covers
			// just the requested fields and the entries containing them.
			MainEntityType subMainType = (MainEntityType) getDataEntityType().getSubEntityType(fieldKeys);
			DynamicObject objFromDB = BusinessDataServiceHelper.loadSingle(getPKValue(), subMainType);
			for (IDataEntityProperty property : subMainType.getProperties()) {
				if (fieldKeys.contains(property.getName()))
					setValue(property.getName(), property.getValueFast(objFromDB));
				else if (property instanceof EntryProp) {
					// 分录情况
					DynamicObjectCollection entryRowsFromDB = (DynamicObjectCollection) property.getValueFast(objFromDB);
					DynamicObjectCollection entryRowsFromMem = getEntryEntity(property.getName());
					// A copy of fieldKeys is passed because the entry sync adds reference id
					// properties to it, which keeps the caller's collection unchanged.
					syncEntryRowsFromDB((EntryType) ((EntryProp) property).getItemType(), new ArrayList<>(fieldKeys), entryRowsFromDB,
							entryRowsFromMem);
				}
			}
		}
	}

	private void syncEntryRowsFromDB(EntryType subEntryType, Collection<String> fieldKeys,
			DynamicObjectCollection entryRowsFromDB, DynamicObjectCollection entryRowsFromMem) {
		// 将从数据库中查出来的分录行放在字典中，按entryId索引
		Map<String, DynamicObject> dctRowsFromDB = new HashMap<>();
		for (DynamicObject entryRowFromDB : entryRowsFromDB) {
			String entryId = String.valueOf(entryRowFromDB.getPkValue());
			dctRowsFromDB.put(entryId, entryRowFromDB);
		}

		// 检查内存中的分录行，找出已删除的分录行并删除，剩余已存在的分录行做更新
		List<Integer> delRows = new ArrayList<>();
		// Memory and database rows are matched by the string form of their entry pk, so rows in
		// memory that have no saved counterpart are queued for removal.
		int rowIndex = 0;
		for (DynamicObject entryRowFromMem : entryRowsFromMem) {
			String entryId = String.valueOf(entryRowFromMem.getPkValue());
			DynamicObject entryRowFromDB = dctRowsFromDB.get(entryId);
			if (entryRowFromDB == null) {
				delRows.add(rowIndex);
			} else {
				for (IDataEntityProperty property : subEntryType.getProperties()) {
					// The added reference id names stay in the shared fieldKeys list for later
					// rows and nested entries, so they are also copied there.
					if (fieldKeys.contains(property.getName()) && (property instanceof BasedataProp)) {
						String refIdProp = ((BasedataProp) property).getRefIdPropName();
						if (refIdProp != null && !fieldKeys.contains(refIdProp)) {
							// 把基础资料的引用ID属性也加入同步字段集合
							fieldKeys.add(refIdProp);
						}
					}
				}

				for (IDataEntityProperty property : subEntryType.getProperties()) {
					if (fieldKeys.contains(property.getName()))
						property.setValue(entryRowFromMem, property.getValueFast(entryRowFromDB));
					else if (property instanceof EntryProp) {
						DynamicObjectCollection subEntryRowsFromDB = (DynamicObjectCollection) property
								.getValueFast(entryRowFromDB);
						DynamicObjectCollection subEntryRowsFromMem = entryRowFromMem
								.getDynamicObjectCollection(property.getName());
						// Nested entries recurse with the same fieldKeys list, matching sub-entry
						// rows by pk within each parent row.
						syncEntryRowsFromDB((EntryType) ((EntryProp) property).getItemType(), fieldKeys,
								subEntryRowsFromDB, subEntryRowsFromMem);
					}
				}
			}

			rowIndex++;
		}

		if (!delRows.isEmpty()) {
			// 将删除的行反序在删除，这样就可以避免因为后面行的变动对前面行的影响了
			Collections.reverse(delRows);
			for (int i : delRows)
				entryRowsFromMem.remove(i);
		}
	}

	/**
	 * 复制数据
	 * 
	 * @param pkId
	 * @param isCopyLinkEntry 是否复制关联档案
	 */
	public void copy(Object pkId, boolean isCopyLinkEntry) {
		copy(pkId, isCopyLinkEntry, false);
	}

	/**
	 * 复制数据
	 *
	 * @param pkId
	 * @param isCopyEmptyRow 是否复制空行
	 */
	public void copy(Object pkId, boolean isCopyLinkEntry, boolean isCopyEmptyRow) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "bill.copy")) {
			// The copy target is a fresh data entity, and the repository is dropped so nothing
			// refers to the previous bill.
			this.dataEntity = newDataEntity();
			this.repository = null;
			MainEntityType dt = getDataEntityType();
			DynamicObject sourceDataEntity = new DynamicObject(dt);
			try {
				sourceDataEntity = BusinessDataReader.loadSingle(pkId, dt);
			} catch (RuntimeException exp) {
				log.error(exp);
				span.addLocaleTag("entityNumber", getDataEntityType().getName());
				span.addLocaleTag("pkId", pkId);
				span.addLocaleTag("isCopyLinkEntry", isCopyLinkEntry);
				span.addLocaleTag("isCopyEmptyRow", isCopyEmptyRow);
				// On a load failure the error is logged, the span is tagged with the inputs and
				// handed the exception, and the message is rethrown as a KDBizException.
				span.throwException(exp);
				throw new KDBizException(exp.getMessage());
			}
			copyEntityData(dt, sourceDataEntity, this.dataEntity, 0, isCopyLinkEntry, isCopyEmptyRow);

			ExtendedDataEntitySet dataEntitySet = new ExtendedDataEntitySet();
			// After copying, every row of every entity in the new bill is marked push-changed, and
			// then after-copy listeners are notified.
			dataEntitySet.Parse(new DynamicObject[] { this.dataEntity }, dt);
			for (EntityType entityType : dt.getAllEntities().values()) {
				ExtendedDataEntity[] rows = dataEntitySet.FindByEntityKey(entityType.getName());
				for (ExtendedDataEntity row : rows) {
					row.getDataEntity().getDataEntityState().setPushChanged(true);
				}
			}
			this.modelEventProxy.fireAfterCopyeData(new EventObject(this));
		}
	}
}
