/*
 * Loads bill type records (entity bos_billtype) and applies their per-field settings to a bill
 * form. getDefaultBillTypeId and getBillTypeDefValue read bill type data through the cache.
 * updateViewByBillType applies a bill type's runtime differential control infos (must-input,
 * visibility, lock) to the view's field controls. Before doing so it undoes the settings of the
 * previously applied bill type, whose id it keeps in the page cache under BILLTYPE:CURID.
 * reloadDataModelByBillType registers the default value provider for the view and, unless the
 * context variable IGNORE_RELOADDATAMODEL is true, recreates the model data between beginInit and
 * endInit.
 */
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BillTypeDifferentialHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据类型帮助类
 *
 */
@SdkPublic
public class BillTypeApHelper {
	
	
	// 跟踪类型：单据类型
	private static final String SPAN_TYPE_BILLTYPE = "billtype";
	
	/**
	 * Trace span type used only by updateViewByBillType; the other traced methods use
	 * SPAN_TYPE_BILLTYPE or the literal "billtype".
	 */
	private static final String SPAN_TYPE_BILLLAYOUT = "billlayout";
	
	// 当前单据类型id的页面缓存键
	private static final String BILLTYPE_CURID = "BILLTYPE:CURID";

	/**
	 * Entity id of bill type records, used both for the filtered cache query and for the
	 * primary-key cache load.
	 */
	private final static String FORMID_BILLTYPE = "bos_billtype";

	/**
	 * Key shared by the show parameter's custom parameter and the model context variable that
	 * carry the selected organization id.
	 */
	private final static String SELECT_ORG_ID = "SELECT_ORG_ID";
	
	private  static Log log = LogFactory.getLog(BillTypeApHelper.class);
	
	/**
	 * Eagerly created singleton; every helper method is static, so the instance carries no state.
	 */
	private static BillTypeApHelper instance = new BillTypeApHelper();

	/**
	 * Policy key under which every setVisible and setEnable call on a field is made, whether a
	 * bill type is being applied, recovered or reset.
	 */
	private static final String BILLTYPE_POLICY = "billtype_policy";
	
	private BillTypeApHelper() {
		
	}
	
	
	public static BillTypeApHelper getInstance() {
		return instance;
	}

	
	/**
	 * 获取默认单据类型Id
	 *
	 * @param formId 单据标识
	 * @return 默认单据类型Id，没有时返回null
	 */
	public static Long getDefaultBillTypeId(String formId) {
		// The query asks for only the id field, and the result is read only for its primary key.
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BILLTYPE, "BillTypeApHelper.getDefaultBillTypeId")) {
			span.addTag("formId", formId);
			// All four filters must match: same form, enabled, status "C", and flagged as default.
			QFilter[] filters = new QFilter[4];
			filters[0] = new QFilter("billformid", "=", formId);
			filters[1] = new QFilter("enable", "=", Boolean.TRUE);
			filters[2] = new QFilter("status", "=", "C");
			filters[3] = new QFilter("isdefault", "=", Boolean.TRUE);
			Map<Object, DynamicObject> objs = BusinessDataServiceHelper.loadFromCache(FORMID_BILLTYPE, "id", filters);
			if (objs == null || objs.isEmpty()) {
				return null;
			}
			// If several default bill types match, whichever entry the returned map yields first
			// is used.
			return (Long) objs.values().iterator().next().getPkValue();
		} 
	}
	
	/**
	 * 获取单据类型的默认值
	 *
	 *
	 * @param billTypeId 单据类型id
	 * @return Map&lt;String,Object&gt;
	 */
	public static Map<String, Object> getBillTypeDefValue(Long billTypeId) {
		// Uses the desktop field control entries (isMob false).
		return getBillTypeDefValue(billTypeId, false);
	}
	
	/**
	 * 
	 * 获取单据类型的默认值
	 *
	 * @param billTypeId 单据类型id
	 * @param isMob 是否移动端
	 * @return 字段标识与默认值的映射
	 */
	public static Map<String, Object> getBillTypeDefValue(Long billTypeId, boolean isMob) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BILLTYPE, "BillTypeApHelper.getBillTypeDefValue")) {
			span.addTag("billTypeId", String.valueOf(billTypeId));
			Map<String, Object> defValueMap = new HashMap<>();
			Long[] pkIds = new Long[] { billTypeId };
			MainEntityType dt = EntityMetadataCache.getDataEntityType(FORMID_BILLTYPE);
			// Loads by primary key. The result map is keyed by that same id, which is why the
			// lookup just below uses billTypeId directly.
			Map<Object, DynamicObject> dataFromCache = BusinessDataReader.loadFromCache(pkIds, dt);
			DynamicObject billTypeObj = dataFromCache.get(billTypeId);
			// A missing record is an error, not an empty map; the message carries the requested
			// id.
			if (billTypeObj == null) {
				String errMsg = String.format(ResManager.loadKDString("单据类型无法查出数据 id:%s", "BillTypeApHelper_0", "bos-form-mvc"), billTypeId.toString());
				throw new KDException(new ErrorCode("BillTypeApHelper_01", errMsg));
			}
			DynamicObjectCollection fldctlentry = billTypeObj.getDynamicObjectCollection("fieldcontrolentry");
			//是否是移动端
			String prefixStr = "";
			// Mobile views switch to mob_fieldcontrolentry and the "mob_" column prefix only when
			// that collection is non-empty. For example, a mobile view whose bill type has no
			// mobile rows still reads "fieldkey" and "defaultvalue" from the desktop entries.
			if (isMob) {
				DynamicObjectCollection mobFldctlentry = billTypeObj.getDynamicObjectCollection("mob_fieldcontrolentry");
				if (!CollectionUtils.isEmpty(mobFldctlentry)) {
					fldctlentry = mobFldctlentry;
					prefixStr = "mob_";
				}
			}
			for (DynamicObject fldctlRow : fldctlentry) {
				// Prefers the entity field key and falls back to the plain field key. A row with
				// entityfieldkey "" and fieldkey "amount" is stored under "amount".
				String key = StringUtils.isBlank(fldctlRow.getString(prefixStr + "entityfieldkey"))
								? fldctlRow.getString(prefixStr + "fieldkey") : fldctlRow.getString(prefixStr + "entityfieldkey");
						// Rows with a blank default are skipped, so the map holds only fields that
						// have a default, always as strings. A later row with the same key
						// overwrites an earlier one.
						if (StringUtils.isNotBlank(fldctlRow.getString(prefixStr + "defaultvalue"))) {
							defValueMap.put(key, fldctlRow.getString(prefixStr + "defaultvalue"));
						}
					
				}
			return defValueMap;
		}
	}
	
	
	/**
	 * 根据单据类型，更新视图
	 *
	 *
	 *
	 * @param billTypeObj 单据类型动态对象
	 * @param billStatus 单据状态
	 * @param view 视图
	 */
	public static void updateViewByBillType(DynamicObject billTypeObj, BillOperationStatus billStatus, IFormView view) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_BILLLAYOUT, "BillTypeApHelper.updateViewByBillType", EntityTraceHint.getHintLinkAPM())) {
			IPageCache pageCache = view.getService(IPageCache.class);
			// Id of the bill type applied on the previous call for this page, or blank if none has
			// been applied.
			String lastBillTypeId = pageCache.get(BILLTYPE_CURID);
			// Nothing was applied before and nothing is to be applied now.
			if (billTypeObj == null && StringUtils.isBlank(lastBillTypeId)) {
				return;
			}
			boolean isMob = view instanceof IMobileView;
			//如果是单据类型为空，仅恢复上一次选择的单据类型的差异化控制
			if (billTypeObj == null && StringUtils.isNotBlank(lastBillTypeId)) {
				List<DifferentialControlInfo> lastDiffInfos = StringUtils.isBlank(lastBillTypeId) ? null
						: BillTypeDifferentialHelper.getRuntimeDiffControlInfos(view.getEntityId(),
								Long.valueOf(Long.parseLong(lastBillTypeId)), isMob);
				resetBillTypeControl(lastDiffInfos, view);
				return;
			}
			if (billTypeObj == null) {
				return;
			}
			long billtypeId = (Long) billTypeObj.getPkValue();
			// True only when a different bill type was applied before. For example, cached "100"
			// with new id 200 recovers bill type 100's settings first, while reapplying 200 over
			// "200" skips recovery.
			boolean isChangeBillType = StringUtils.isNotBlank(lastBillTypeId) 
					&& !Objects.equals(String.valueOf(billtypeId), lastBillTypeId);
			//此时，存在上次布局，进行恢复
			if (isChangeBillType) {
				List<DifferentialControlInfo> lastDiffInfos = StringUtils.isBlank(lastBillTypeId) ? null
						: BillTypeDifferentialHelper.getRuntimeDiffControlInfos(view.getEntityId(),
								Long.valueOf(Long.parseLong(lastBillTypeId)), isMob);
				recoveryBillTypeControl(lastDiffInfos, billStatus, view);
				// Drops the previous bill type's visibility map; it is rewritten at the end of
				// this method.
				view.getPageCache().remove("fieldViByBillType");
			}
			List<DifferentialControlInfo> diffInfos = BillTypeDifferentialHelper
					.getRuntimeDiffControlInfos(view.getEntityId(), billtypeId, isMob);
			// The id is recorded before the null check, so a bill type with no differential infos
			// still counts as the last applied one on the next call.
			pageCache.put(BILLTYPE_CURID, String.valueOf(billtypeId));
			if (diffInfos == null) {
				return;
			}
			Map<String, Boolean> visibleMap = new HashMap<>(diffInfos.size());
			for (DifferentialControlInfo diffInfo : diffInfos) {
				// Infos whose field key has no control in this view are ignored.
				FieldEdit fieldEdit = view.getControl(diffInfo.getFieldKey());
				if (fieldEdit == null) {
					continue;
				}
				// A null value means the bill type leaves must-input untouched.
				if (diffInfo.isMustInput() != null) {
					//分录字段必录的设置方式不一样
					if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
						// Entry fields get must-input through their owning EntryGrid, addressed by
						// field key.
						EntryGrid grid = (EntryGrid) view.getControl(fieldEdit.getEntryControlKey());
						grid.setMustInput(diffInfo.getFieldKey(), diffInfo.isMustInput());
					} else {
						fieldEdit.setMustInput(diffInfo.isMustInput());
					}
				}
				// Visibility is defined per bill status, looked up by the status enum name; null
				// means no setting for that status.
				if (diffInfo.isVisible(billStatus.name()) != null) {
					//分录字段可见的设置方式不一样
					if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
						Control control = view.getControl(fieldEdit.getEntryControlKey());
						//控件如果是cardentry
						if (control instanceof CardEntry) {
							// Card entry fields are changed through a control metadata update with
							// key "vi" and the info's inner visible value, not through setVisible.
							Map<String, Object> paramMap = new HashMap<>(1);
							paramMap.put("vi", diffInfo.getVisibleValueInner());
							view.updateControlMetadata(fieldEdit.getKey(), paramMap);
						} else {
							//其他分录字段的可见设置
							fieldEdit.setVisible(BILLTYPE_POLICY, diffInfo.isVisible(billStatus.name()));
						}
					} else {
						//非分录字段的可见只能这样设置
						fieldEdit.setVisible(BILLTYPE_POLICY, diffInfo.isVisible(billStatus.name()));
					}
					// Records the applied visibility per field key; the map is stored as JSON in
					// the page cache under fieldViByBillType.
					visibleMap.put(fieldEdit.getKey(), diffInfo.isVisible(billStatus.name()) == null ? false : diffInfo.isVisible(billStatus.name()));
				}
				if (diffInfo.isLock(billStatus.name()) != null) {
					//分录字段锁定的设置方式不一样
					if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
						Control control = view.getControl(fieldEdit.getEntryControlKey());
						//控件如果是cardentry
						if (control instanceof CardEntry) {
							Map<String, Object> paramMap = new HashMap<>(1);
							// Card entry lock goes through a metadata update with key "l" and the
							// info's lock value.
							paramMap.put("l", diffInfo.getLockValue());
							view.updateControlMetadata(fieldEdit.getKey(), paramMap);
						} else {
							//其他分录字段的锁定设置
							fieldEdit.setEnable(BILLTYPE_POLICY, !diffInfo.isLock(billStatus.name()), -1);
						}
					} else {
						// Enable is the inverse of lock: a locked field is disabled under the bill
						// type policy.
						fieldEdit.setEnable(BILLTYPE_POLICY, !diffInfo.isLock(billStatus.name()), -1);
					}
				}
			}
			view.getPageCache().put("fieldViByBillType", SerializationUtils.toJsonString(visibleMap));
			}
	}
	
	/**
	 * 
	 * 根据上一次记录的布局差异化信息，恢复必录、可见、低代码的锁定等属性
	 *
	 *
	 *
	 * @param beforeCtlInfos 上一次布局差异化对象列表
	 * @param view 视图
	 */
	private static void resetBillTypeControl(List<DifferentialControlInfo> beforeCtlInfos, IFormView view) {
		// Undoes every listed field's must-input, visibility and lock, regardless of bill status
		// or of which of these the info actually set. It does nothing unless bill type layout is
		// active or when the list is null.
		if (!LayoutControlInfo.isBillTypeLayout()) {
			return;
		}
		if (beforeCtlInfos == null) {
			return;
		}
		for (DifferentialControlInfo diffInfo : beforeCtlInfos) {
			FieldEdit fieldEdit = view.getControl(diffInfo.getFieldKey());
			if (fieldEdit == null) {
				continue;
			}
			if (diffInfo.isMustInput() != null) {
				//分录字段必录的设置方式不一样
				if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
					EntryGrid grid = (EntryGrid) view.getControl(fieldEdit.getEntryControlKey());
					grid.setMustInput(diffInfo.getFieldKey(), false);
				} else {
					fieldEdit.setMustInput(false);
				}
			}
			// Visibility and enable are restored for every listed field, even when the info did
			// not set them. Card entries get back the field's own visible and lock integer values.
			if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
				Control control = view.getControl(fieldEdit.getEntryControlKey());
				//控件如果是cardentry
				if (control instanceof CardEntry) {
					Map<String, Object> paramMap = new HashMap<>(1);
					paramMap.put("vi", fieldEdit.getVisibleIntegerVal());
					view.updateControlMetadata(fieldEdit.getKey(), paramMap);
					paramMap = new HashMap<>(1);
					paramMap.put("l", fieldEdit.getLockIntegerVal());
					view.updateControlMetadata(fieldEdit.getKey(), paramMap);
				} else {
					fieldEdit.setVisible(BILLTYPE_POLICY, true);
					fieldEdit.setEnable(BILLTYPE_POLICY, true, -1);
				}
			} else {
				fieldEdit.setVisible(BILLTYPE_POLICY, true);
				fieldEdit.setEnable(BILLTYPE_POLICY, true, -1);
			}
		}
	}
	
	
	/**
	 * 
	 * 根据上一次的差异化信息及单据状态，恢复视图（低代码的必录、可见和锁定属性）
	 *
	 *
	 *
	 * @param beforeCtlInfos 差异化信息
	 * @param billStatus     单据状态
	 * @param view 视图
	 */
	private static void recoveryBillTypeControl(List<DifferentialControlInfo> beforeCtlInfos,
			BillOperationStatus billStatus, IFormView view) {
		// Undoes only what the previous bill type did for the given status. Must-input is cleared
		// whenever it was set, visibility is restored only if it was hidden (FALSE), and enable is
		// restored only if the field was locked (TRUE). For example, a field that the old bill
		// type showed and left unlocked is not touched apart from must-input.
		if (!LayoutControlInfo.isBillTypeLayout()) {
			return;
		}
		if (beforeCtlInfos == null) {
			return;
		}
		for (DifferentialControlInfo diffInfo : beforeCtlInfos) {
			FieldEdit fieldEdit = view.getControl(diffInfo.getFieldKey());
			if (fieldEdit == null) {
				continue;
			}
			if (diffInfo.isMustInput() != null) {
				//分录字段必录的设置方式不一样
				if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
					EntryGrid grid = (EntryGrid) view.getControl(fieldEdit.getEntryControlKey());
					grid.setMustInput(diffInfo.getFieldKey(), false);
				} else {
					fieldEdit.setMustInput(false);
				}
			}
			//如果可见否
			if (diffInfo.isVisible(billStatus.name()) != null 
					&& diffInfo.isVisible(billStatus.name()).equals(Boolean.FALSE)) {
				if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
					//分录字段可见的设置方式不一样
					Control control = view.getControl(fieldEdit.getEntryControlKey());
					//控件如果是cardentry
					if (control instanceof CardEntry) {
						Map<String, Object> paramMap = new HashMap<>(1);
						paramMap.put("vi", fieldEdit.getVisibleIntegerVal());
						view.updateControlMetadata(fieldEdit.getKey(), paramMap);
					} else {
						fieldEdit.setVisible(BILLTYPE_POLICY, true);
					}
				} else {
					//非分录字段的可见只能这样设置
					fieldEdit.setVisible(BILLTYPE_POLICY, true);
				}
			}
			if (diffInfo.isLock(billStatus.name()) != null 
					&& diffInfo.isLock(billStatus.name()).equals(Boolean.TRUE)) {
				//分录字段锁定的设置方式不一样
				if (StringUtils.isNotBlank(fieldEdit.getEntryControlKey())) {
					Control control = view.getControl(fieldEdit.getEntryControlKey());
					//控件如果是cardentry
					if (control instanceof CardEntry) {
						Map<String, Object> paramMap = new HashMap<>(1);
						paramMap.put("l", fieldEdit.getLockIntegerVal());
						view.updateControlMetadata(fieldEdit.getKey(), paramMap);
					} else {
						fieldEdit.setEnable(BILLTYPE_POLICY, true, -1);
					}
				} else {
					fieldEdit.setEnable(BILLTYPE_POLICY, true, -1);
				}
			}
		}
	}
	
	
	/**
	 * 根据单据类型，重新为数据模型加载一些参数
	 *
	 *
	 *
	 * @param billTypeObj 单据类型
	 * @param view        视图
	 */
	public static void reloadDataModelByBillType(DynamicObject billTypeObj, IBillView view) {
		// Defaults to bill type layout, so field defaults come from a BillTypeDefValueProvider.
		reloadDataModelByBillType(billTypeObj, view, true);
	}

	/**
	 * 根据单据类型，重新为数据模型加载一些参数
	 *
	 * @param billTypeObj       单据类型
	 * @param view              视图
	 * @param isBillTypeLayout 是否单据类型维度布局
	 */
	public static void reloadDataModelByBillType(DynamicObject billTypeObj, IBillView view, boolean isBillTypeLayout) {
		try (EntityTraceSpan span = EntityTracer.create("billtype", "BillTypeApHelper.reloadDataModelByBillType")) {
			BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
			BillModel model = (BillModel) view.getService(IDataModel.class);
			// Everything up to endInit runs inside the model's init bracket.
			model.beginInit();
			// 增加组织参数变量
			String selectOrgId = (String) billShowParameter.getCustomParam(SELECT_ORG_ID);
			if (selectOrgId != null) {
				model.putContextVariable(SELECT_ORG_ID, selectOrgId);
			}
			// 设置单据类型参数
			String billTypeId = billTypeObj.getPkValue().toString();
			// The bill type id is set on the show parameter before cacheFormShowParameter stores
			// it.
			billShowParameter.setBillTypeId(billTypeId);
			//重新设置一下 默认值提供者
			if (isBillTypeLayout) {
				// The bill type provider reads defaults from the bill type's field control
				// entries; otherwise defaults come from the layout scheme of the show parameter.
				view.addService(IDefValueProvider.class,new BillTypeDefValueProvider(view, (Long) billTypeObj.getPkValue()));
			} else {
				view.addService(IDefValueProvider.class,new BillDefValueProvider(view, billShowParameter.getLayoutSchemeId()));
			}
			view.cacheFormShowParameter();
			// 设置默认单据类型
			if (StringUtils.isNotBlank(billTypeId)) {
				model.putContextVariable("DEFAULT_BILLTYPE_ID", billTypeId);
			}
			// Setting the context variable IGNORE_RELOADDATAMODEL to TRUE keeps the current data
			// and skips the organization update and createNewData.
			if (!Boolean.TRUE.equals(model.getContextVariable("IGNORE_RELOADDATAMODEL"))) {
				Object mainOrg = null;
				// 设置组织，并刷新创建新数据
				MainOrgProp mainOrgProperty = ((BillEntityType) model.getDataEntityType()).getMainOrgProperty();
				if (mainOrgProperty != null) {
					// The current main organization value replaces the show parameter's
					// SELECT_ORG_ID in the context before the data is recreated.
					mainOrg = model.getValue(mainOrgProperty.getName());
					if (mainOrg != null) {
						model.putContextVariable(SELECT_ORG_ID, String.valueOf(((DynamicObject) mainOrg).getPkValue()));
					}
				}
				// createNewData
				model.createNewData();
			}
			model.endInit();
		}
	}
}
