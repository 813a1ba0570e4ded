/*
 * Drives a mobile bill list: it turns the mobile search box and the filter-sort control into query
 * filters on the bill list, chooses the mobile bill form a row opens, and shows operation results
 * and toolbar state for the mobile client. Search-text conditions, filter-sort conditions and
 * scheme conditions are each cached in the list cache and merged into the context's client query
 * filter parameter before each rebind, so changing one source keeps the others. initialContext
 * hands the shared MobControlContext to the search and filter-sort controls so both read and write
 * the same filter state. updateView and registerListener then attach the listeners, and most
 * events are forwarded to plugins through the MobListViewPluginProxy that createPluginProxy
 * installs.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.MobLocation;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.MobileSearchFilterValues;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidataErrorCode;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.mcontrol.MobFilterSort;
import kd.bos.form.ClientMethod;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.QingCachedFilterHolder;
import kd.bos.form.QingCachedFilterValues;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.MobileSearchInitEvent;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.AfterBindDataEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.AfterMobileListPushDownRefreshListener;
import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.MobFilterSortSearchClickArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.IMobileListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobControlContext;
import kd.bos.list.MobileSearch;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.list.plugin.MobListViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.MobLocationProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * Mobile variant of the list view. Filter state is shared between this view, its MobControlContext
 * and the list cache, and each listener below rebuilds the context's client filter from those
 * cached parts before rebinding the bill list.
 */
@SdkPublic
public class MobileListView extends AbstractListView implements IMobileListView {

	/**
	 * Resource project name passed to ResManager when loading the localized strings shown by this
	 * view.
	 */
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	
	private final static Log log = LogFactory.getLog(MobileListView.class);
	/**
	 * Span type used for the EntityTracer spans opened in updateView and setEmptyText.
	 */
	private static final String SPAN_TYPE_NAME = "list";
	/**
	 * 清单数据实体属性：是否清空
	 */
	private static final String CLEAR_DATA = "clearData";
	/**
	 * Key of the search control that initialContext looks up directly; the other methods go
	 * through context.getMobileSearchId().
	 */
	private static final String MOBILESEARCHID = "mobilesearchap";
	/**
	 * Created on the first call to addMobileListPushDownRefreshListener; the null check there
	 * keeps it from being registered a second time when bill list listeners are added again.
	 */
	AfterMobileListPushDownRefreshListener mobileListPushDownRefreshListener;

	public MobileListView() {
		super();
		// Replaces the context set by the superclass constructor; many methods here cast context
		// to MobControlContext to read the filter-sort id, so those casts depend on this
		// assignment.
		context = new MobControlContext();
	}

	@Override
	public QingCachedFilterHolder getQingCachedFilterHolder() {
		// When the search control exists, its current filter values are cached under the control's
		// key, so restoreQingFilterValues can put them back on the same control; otherwise the
		// base holder is returned.
		MobileSearch mobileSearch = (MobileSearch) this.getControl(context.getMobileSearchId());
		if (mobileSearch != null) {
			return new QingCachedFilterHolder(new QingCachedFilterValues(context.getMobileSearchId(), mobileSearch.getMobileSearchFilterValues()));
		}else {
			return super.getQingCachedFilterHolder();
		}
	}
	
	@Override
	protected void refreshAfterEntityOperate() {
		// Refresh comes first and selection is cleared afterwards, so rows picked before the
		// operation do not stay selected once the data has changed.
		this.refresh();
		clearSelection();
	}

	@Override
	protected FormController createFormController() {
		return new MobileListController(this);
	}

	@Override
	protected FormViewPluginProxy createPluginProxy() {
		return new MobListViewPluginProxy();
	}

	@Override
	protected String getViewBillFormId() {
		// Works out the mobile bill form a row opens. Example: entity "e1" with DefaultLayout true
		// and no open-layout bill gives "e1_mob". If the mobile list config names layout "b2" and
		// b2's model type is "mobilebill", the result is "b2"; for any other model type it is
		// "b2_mob".
		String entityTypeId = getEntityTypeId();
		String billFormId = getBillFormId();
		// 传入DefaultLayout参数为true时，使用实体标识作为表单标识
		Boolean isDefaultLayout = (Boolean) this.getFormShowParameter().getCustomParam("DefaultLayout");
		if (isDefaultLayout != null && Boolean.TRUE.equals(isDefaultLayout)) {
			billFormId = entityTypeId;
		}

		// 移动列表配置了打开布局的单据时，使用该单据
		String realBillForm = billFormId;
		// The list config is read for the form id chosen so far, so with DefaultLayout it is the
		// entity's own list config that may redirect to another layout bill.
		FormConfig lcf = FormMetadataCache.getMobListFormConfig(realBillForm);
		String listOpenLayoutBill = lcf.getListOpenLayoutBill();
		if (StringUtils.isNotBlank(listOpenLayoutBill)) {
			realBillForm = listOpenLayoutBill;
		}

		// A blank form id, or one equal to the entity id, falls back to the entity id plus the
		// "_mob" suffix without reading any form config.
		if (!StringUtils.isBlank(realBillForm) && !entityTypeId.equals(realBillForm)) {
			FormConfig cf = FormMetadataCache.getFormConfig(realBillForm);
			String modelType = cf.getModelType();
			return "mobilebill".equals(modelType) ? realBillForm : realBillForm + "_mob";
		} else {
			return entityTypeId + "_mob";
		}
	}

	@Override
	public void setBillFormId(String billFormId) {
		// Keeps the search and filter-sort controls on the same form id as the list, so their
		// field metadata matches the list the base class switches to.
		MobileSearch mobileSearch = (MobileSearch) this.getControl(context.getMobileSearchId());
		if (mobileSearch != null) {
			mobileSearch.setBillFormId(billFormId);
		}
		MobFilterSort mobFilterSort = (MobFilterSort) this.getControl(((MobControlContext) context).getMobFilterSortId());
		if (mobFilterSort != null) {
			mobFilterSort.setBillFormId(billFormId);
		}
		super.setBillFormId(billFormId);
	}

	public void upload(List<Object> urls) {
	}

	@Override
	protected List<Map<String, Object>> getListFieldsControlColumns() {
		// Mobile lists supply no column-control entries, so the base class gets an empty mutable
		// list.
		return new ArrayList<>();
	}

	@Override
	protected void restoreQingFilterValues() {
		// The holder comes from getQingCachedFilterHolder, so its control key is the search
		// control and its value is the MobileSearchFilterValues stored there. It is put back
		// before the base class restores its own values.
		if (this.qingCachedFilterHolder != null) {
			MobileSearch mobileSearch = (MobileSearch) this
					.getControl(this.qingCachedFilterHolder.getQingCachedFilterValues().getControlKey());
			if (mobileSearch != null) {
				mobileSearch.setMobileSearchFilterValues(
						(MobileSearchFilterValues) this.qingCachedFilterHolder.getQingCachedFilterValues().getValue());
			}
		}
		super.restoreQingFilterValues();
	}

	@Override
	public void updateView() {
		// The trace span is closed by try-with-resources even if a listener registration or the
		// base update throws.
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "MobileListView.updateView")) {
			MobileSearch mobileSearch = (MobileSearch) this.getControl(context.getMobileSearchId());
			if (mobileSearch != null) {
				// On search init, plugins may adjust the filter columns first. Each column then
				// gets the entry entity key of its field, so conditions on entry fields query the
				// right entity, and finally the placeholder text is built from the adjusted
				// columns.
				mobileSearch.addMobileSearchInitListener((MobileSearchInitEvent mobileSearchInitEvent) -> {
					MobListViewPluginProxy mobListViewPluginProxy = (MobListViewPluginProxy) this.getService(FormViewPluginProxy.class);
					mobListViewPluginProxy.fireMobileSearchInit(mobileSearchInitEvent);
					List<FilterColumn> filterColumns = mobileSearchInitEvent.getFilterColumns();
					// 根据字段设置过滤列的分录标识
					for (FilterColumn filterColumn : filterColumns) {
						FilterField field = FilterField.create((MainEntityType) this.getListModel().getDataEntityType(),
								filterColumn.getFieldName());
						filterColumn.setEntryEntity(field.getEntityKey());
					}

					setEmptyText(mobileSearch, (MainEntityType) this.getListModel().getDataEntityType(), filterColumns);
				});
			}
			// Registered here with isLoad true, so the init handler also calls
			// initBillListByMetadata; the registration in registerListener passes false.
			MobFilterSort mobFilterSort = (MobFilterSort) this.getControl(((MobControlContext) context).getMobFilterSortId());
			if (mobFilterSort != null) {
				addMobFilterSortInitListener(mobFilterSort, true);

				mobFilterSort.addAfterBindDataListener((AfterBindDataEvent afterBindDataEvent) -> {
					// After the filter-sort control binds, the selected main orgs and the
					// filter-sort and scheme parameters are copied from the context into the view
					// and the list cache. Only then are the scheme filters appended to the client
					// filter and the result set on the bill list.
					this.setSelectedMainOrgIds(context.getSelectedMainOrgIds());
					BillList billList = (BillList) this.getControl(context.getBillListId());
					if (billList != null) {
						getListCache().setMobFilterSortFilterParameter(context.getClientQueryFilterParameter());
						getListCache().setMobSchemeQueryFilterParameter(context.getSchemeQueryFilterParameter());
						if (context.getSchemeQueryFilterParameter() != null) {
							// 合并方案过滤条件
							context.getClientQueryFilterParameter().getQFilters()
									.addAll(context.getSchemeQueryFilterParameter().getQFilters());
						}
						this.setBillListFilterParameter(billList);
					}
				});
			}

			// 非选择模式时隐藏行选择列
			if (!isLookup()) {
				// Outside lookup mode the row selection column has no use, so it is hidden before
				// the base class updates the view.
				this.setVisible(false, "rowsel");
			}
			super.updateView();
			// Runs after the base update, so the item hiding done from toolbar metadata is applied
			// on top of whatever the base update set.
			updateToolBarControlMetadata();
		}
	}

	public long getCurrentCityId() {
		return MobLocationProvider.getCurrentCityId();
	}

	/**
	 * 设置菜单项可见性
	 */
	@KSMethod
	public void setMenuItemVisible(boolean value, String... itemKeys) {
		// Sends a single client action carrying the visibility flag and all the given item keys,
		// so one call can show or hide several menu items.
		Map<String, Object> visibleMap = new HashMap<String, Object>();
		visibleMap.put("visible", value);
		visibleMap.put("keys", itemKeys);
		((IClientViewProxy) this.getService(IClientViewProxy.class)).addAction("setMenuItemVisible", visibleMap);
	}

	/**
	 * With exactly one message: an OperateErrorInfo at Warning or Error level shows as a tip
	 * notification, and any other single message shows as an error notification. With several,
	 * they are numbered into one confirm box, e.g. "1、a" and "2、b" on separate lines. With none,
	 * the existing success rule below applies.
	 */
	public void showOperationResult(OperationResult operationResult, String operateName) {
		List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
		int size = errorInfos.size();
		if (size > 0) {
			if (size == 1) {
				IOperateInfo errorInfo = errorInfos.get(0);
				if (errorInfo instanceof OperateErrorInfo && (((OperateErrorInfo) errorInfo).getLevel() == ErrorLevel.Warning
						|| ((OperateErrorInfo) errorInfo).getLevel() == ErrorLevel.Error)) {
					// 警告或错误级别的单条信息用提示通知
					showTipNotification(errorInfo.getMessage(), getDuration());
				} else {
					showErrorNotification(errorInfo.getMessage());
				}
			} else {
				StringBuilder val = new StringBuilder();
				for (int i = 0; i < size; i++) {
					IOperateInfo errorInfo = errorInfos.get(i);
					// The separator after each number is loaded from resources, so the numbering
					// format follows the user's language.
					val.append(i + 1)
							.append(ResManager.loadKDString("、", "MobileBillView_1", BOS_FORM_MVC))
							.append(errorInfo.getMessage()).append(System.lineSeparator());
					// 超时提示
					if (errorInfo instanceof ValidationErrorInfo
							&& ValidataErrorCode.AttTimeout.getCode().equals(((ValidationErrorInfo) errorInfo).getErrorCode())) {
						// An attachment-timeout validation error replaces the whole summary with
						// its own message; any messages already appended are dropped and the loop
						// stops at the first such error.
						showConfirm(errorInfo.getMessage(), MessageBoxOptions.OK);
						return;
					}
				}
				String title = ResManager.loadKDString("处理结果", "MobileBillView_0", BOS_FORM_MVC);
				// 展示界面的信息
				showConfirm(title, val.toString(), MessageBoxOptions.None);
			}
		} else {
			// With no errors, success is reported when any pk succeeded. None shows the result
			// message as an error notification.
			if (operationResult.getSuccessPkIds().size() > 0) {
				showSuccessNotification(operationResult.getMessage());
			} else {
				showErrorNotification(operationResult.getMessage());
			}
		}
	}

	@Override
	protected void initialContext() {
		// The exit button id set here is read later by addMobileSearchFocusListener. The search
		// and filter-sort controls get the bill form id and this shared context before the base
		// initialization runs.
		context.setExitButtonId("btnexit");
		MobileSearch mobileSearch = (MobileSearch) this.getControl(MOBILESEARCHID);
		if (mobileSearch != null) {
			mobileSearch.setBillFormId(this.getBillFormId());
			mobileSearch.setContext(context);
		}

		MobFilterSort mobFilterSort = (MobFilterSort) this.getControl(((MobControlContext) context).getMobFilterSortId());
		if (mobFilterSort != null) {
			mobFilterSort.setBillFormId(this.getBillFormId());
			mobFilterSort.setContext(context);
		}
		super.initialContext();
	}

	@Override
	protected void refreshOnClosedCallBack() {
		// Resets the list to page one so the refresh after a closed child form starts from the
		// first page instead of the page last loaded.
		BillList billList = (BillList) this.getControl(context.getBillListId());
		if (billList != null) {
			billList.setPageIndex(1);
		}

		super.refresh();
	}

	@Override
	protected Map<String, Object> getListMetadata() {
		// Reads the mobile list layout from the metadata cache, keyed by the current bill form id.
		return FormMetadataCache.getMobListMeta(getBillFormId());
	}

	/**
	 * 注册移动清单查询控件获得焦点时触发事件回调动作
	 */
	public void addMobileSearchFocusListener(MobileSearch mobileSearch) {
		// The bill list and exit button are looked up once at registration and captured by the
		// listeners, so their ids must already be in the context.
		BillList billList = (BillList) this.getControl(context.getBillListId());
		Button button = (Button) this.getControl(context.getExitButtonId());
		mobileSearch.addMobileSearchFocusListener(() -> {
			// On focus the exit button is shown before plugins are notified; it is hidden again
			// only by its own click handler.
			if (button != null) {
				button.getView().setVisible(true, button.getKey());
			}

			MobListViewPluginProxy mobListViewPluginProxy = (MobListViewPluginProxy) this.getService(FormViewPluginProxy.class);
			mobListViewPluginProxy.fireMobileSearchFocus();
		});

		if (button != null) {
			button.addClickListener(new ClickListener() {
				@Override
				public void click(EventObject evt) {
					// The exit click clears client-side selection, rebinds the list and empties
					// the search text, returning the list to its unsearched display.
					clearSelRows();
					// The clearData flag is true only around bindData so that this refresh
					// replaces the shown rows; resetting it to false afterwards keeps later binds
					// from seeing it.
					billList.getEntryState().put(CLEAR_DATA, true);
					bindData();
					billList.getEntryState().put(CLEAR_DATA, false);
					mobileSearch.setText("");
					button.getView().setVisible(false, button.getKey());
				}
			});
		}
	}

	private void clearSelRows() {
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.getService(IClientViewProxy.class);
		// Selection lives on the client, so it is cleared by invoking the bill list control's own
		// client method.
		clientViewProxy.invokeControlMethod(context.getBillListId(), "clearSelRows");
	}

	/**
	 * 注册移动清单查询控件的文本变化的触发事件回调动作
	 * 
	 * @param mobileSearch
	 */
	public void addMobileSearchTextChangeListener(MobileSearch mobileSearch) {
		// On each text change the search filter is rebuilt and cached, set as the client filter,
		// and the cached filter-sort and scheme filters are appended. The new filter is already in
		// place before plugins run, so a cancel only skips the rebind.
		BillList billList = (BillList) this.getControl(context.getBillListId());

		mobileSearch.addMobileSearchTextChangeListener((MobileSearchTextChangeEvent mobileSearchTextChangeEvent) -> {
			String findStr = mobileSearchTextChangeEvent.getText();
			FilterParameter filterParameter = getMobileSearchFilterParameter(mobileSearch, billList, findStr);
			getListCache().setMobileSearchFilterParameter(filterParameter);
			context.setClientQueryFilterParameter(filterParameter);
			addMobFilterSortFilter();

			MobListViewPluginProxy mobListViewPluginProxy = (MobListViewPluginProxy) this.getService(FormViewPluginProxy.class);
			mobListViewPluginProxy.fireMobileSearchTextChange(mobileSearchTextChangeEvent);
			if (!mobileSearchTextChangeEvent.isCancel()) {
				// 未取消时清空选择并刷新数据
				clearSelRows();
				billList.getEntryState().put(CLEAR_DATA, true);
				bindData();
				billList.getEntryState().put(CLEAR_DATA, false);
			}

		});
	}

	/**
	 * 注册移动清单查询控件的取消事件回调动作
	 * 
	 * @param mobileSearch
	 */
	private void addMobileSearchCancelListener(MobileSearch mobileSearch) {
		// Cancelling replaces the cached search filter and the client filter with empty
		// parameters, then re-adds the cached filter-sort and scheme filters, so only the text
		// search is dropped.
		BillList billList = (BillList) this.getControl(context.getBillListId());

		mobileSearch.addMobileSearchCancelListener(() -> {
			clearSelRows();
			getListCache().setMobileSearchFilterParameter(new FilterParameter());
			context.setClientQueryFilterParameter(new FilterParameter());
			addMobFilterSortFilter();
			billList.getEntryState().put(CLEAR_DATA, true);
			bindData();
			billList.getEntryState().put(CLEAR_DATA, false);
		});
	}

	/**
	 * Appends into the context's current client filter. Both callers first set a new client filter
	 * parameter, which keeps the cached conditions from being appended twice.
	 */
	private void addMobFilterSortFilter() {

		if (!getListCache().getMobFilterSortFilterParameter().getQFilters().isEmpty()) {
			context.getClientQueryFilterParameter().getQFilters()
					.addAll(getListCache().getMobFilterSortFilterParameter().getQFilters());
		}
		if (!getListCache().getMobSchemeQueryFilterParameter().getQFilters().isEmpty()) {
			context.getClientQueryFilterParameter().getQFilters()
					.addAll(getListCache().getMobSchemeQueryFilterParameter().getQFilters());
		}

	}

	/**
	 * 构建移动清单的清单查询框的字段过滤参数。
	 * 
	 * @param mobileSearch
	 * @param billList
	 * @param findStr
	 * @return
	 */
	private FilterParameter getMobileSearchFilterParameter(MobileSearch mobileSearch, BillList billList, String findStr) {
		// Blank text yields a parameter with no filters, which removes the search condition from
		// the next bind.
		FilterParameter filterParameter = new FilterParameter();
		if (StringUtils.isNotBlank(findStr)) {
			List<QFilter> qFilters = buildQuickFilterString(findStr, billList.getEntityType(), mobileSearch,
					billList.getEntryEntity());
			filterParameter.setQFilters(qFilters);
		}
		return filterParameter;
	}

	protected void bindData() {
		// Applies the current filter parameter to the bill list before refreshing, and asks the
		// list to clear its selection during the refresh.
		BillList billList = (BillList) this.getControl(context.getBillListId());
		this.setBillListFilterParameter(billList);
		billList.setClearSelection(true);
		billList.refresh();
	}

	// 默认搜索字段：基础资料取编码和名称，单据取单据编号
	private Set<String> getFieldNames(EntityType entityType) {

		// Base data searches its name and number properties, and bills search the bill number
		// property; any other entity type yields an empty set, leaving only the search control's
		// own columns.
		Set<String> fieldNames = new HashSet<>();
		// 基础资料
		if (entityType instanceof BasedataEntityType) {
			BasedataEntityType baseEntityType = (BasedataEntityType) entityType;
			// 从基础资料得到编码字段和名称字段
			String numberKey = baseEntityType.getNumberProperty();
			String nameKey = baseEntityType.getNameProperty();
			if (StringUtils.isNotBlank(nameKey)) {
				fieldNames.add(nameKey);
			}
			if (StringUtils.isNotBlank(numberKey)) {
				fieldNames.add(numberKey);
			}
		} else if (entityType instanceof BillEntityType) {
			// 单据
			BillEntityType billEntityType = (BillEntityType) entityType;
			if (StringUtils.isNotBlank(billEntityType.getBillNo())) {
				fieldNames.add(billEntityType.getBillNo());
			}
		}
		return fieldNames;
	}

	private List<QFilter> buildQuickFilterString(String quickfilter, EntityType entityType, MobileSearch mobileSearch,
			String entryEntity) {
		// Builds one QFilter per search term over the default fields and the search control's
		// columns. Example: terms "a" and "b" over number and name with search type "1" give two
		// full-text filters, ftlike(false, term, number, name). Blank text returns an empty list.
		List<QFilter> qFilters = new ArrayList<>();
		if (StringUtils.isNotBlank(quickfilter)) {
			List<Map<String, List<Object>>> filterList = new ArrayList<>();
			// fieldNames 包含了用户定义的快速过滤条件，用户定义的没有必须要是基础资料的属性，所以不用跟根据基础资料得到的属性进行比较
			Set<String> fieldNames = getFieldNames(entityType);
			// 可能有多字段
			for (Control control : mobileSearch.getItems()) {
				if (control instanceof FilterColumn) {
					String fieldName = ((FilterColumn) control).getFieldName();
					FilterField filterField = FilterField.create((MainEntityType) entityType, fieldName);
					if (!filterField.isFieldPropAliasEmpty()) {
						String fullFieldName = filterField.getFullFieldName();
						fieldNames.add(fullFieldName);
					}
				}
			}

			if (fieldNames != null && !fieldNames.isEmpty()) {
				// 隐私保护，排除脱敏和加密的字段
				Iterator<String> fieldNamesIt = fieldNames.iterator();
				while (fieldNamesIt.hasNext()) {
					String fieldName = fieldNamesIt.next();
					FilterField filterField = FilterField.create((MainEntityType) entityType, fieldName);
					if (filterField.isDesenAndNoSearch() || filterField.isEncryptField()) {
						fieldNamesIt.remove();
						log.info("fieldName{} is privacycenter isDesensitizeField or isEncryptField, skip QuickFilter", fieldName);
					}
				}

			}

			// The search text and entry entity are stored on the search control, where
			// getControlFilters and the Qing filter holder later read them.
			MobileSearchFilterValues mobileSearchFilterValues = new MobileSearchFilterValues(quickfilter, filterList,
					entryEntity);
			mobileSearch.setMobileSearchFilterValues(mobileSearchFilterValues);
			// Only a bill parameter value of "2" switches ftlike into contains matching; without
			// parameters the default "1" is used.
			Map<String, Object> pubSysParam = ParameterReader.loadBillParameterObjectFromCache(entityType.getName());
			String searchtype = "1";// 全词命中
			if (pubSysParam != null) {
				searchtype = (String) pubSysParam.get("searchtype");// 1-全词命中 2-包含匹配
			}

			List<String> finalValueList = getFinalValueList(quickfilter, mobileSearch, searchtype);

			// 隐私保护，加密字段改用等值过滤
			List<String> encryptFields = new ArrayList<>(6);
			// Fields whose source property the privacy center reports as encrypted are moved out
			// of the full-text list into exact-match comparisons.
			Iterator<String> iterator = fieldNames.iterator();
			while (iterator.hasNext()) {
				String searchField = iterator.next();
				FilterField filterField = FilterField.create((MainEntityType) entityType, searchField);
				if (filterField == null) {
					continue;
				}
				// 加密字段需要转换
				IDataEntityProperty prop = filterField.getSrcFieldProp();
				boolean isEncrypt = PrivacyCenterUtils.isEncryptField(prop);
				if (isEncrypt) {
					iterator.remove();
					encryptFields.add(searchField);
				}
			}

			for (String finalValue : finalValueList) {
				// Each term starts its own filter, so every term must match.
				QFilter searchQFilter = null;

				if (!fieldNames.isEmpty()) {
					String[] searchFields = new String[fieldNames.size()];
					fieldNames.toArray(searchFields);
					searchQFilter = QFilter.ftlike("2".equals(searchtype), finalValue, searchFields);

					qFilters.add(searchQFilter);
				}

				// If no full-text fields remain, the first encrypted field starts the term's
				// filter and each further one is OR-ed onto it; otherwise they are OR-ed onto the
				// full-text filter.
				for (String encryptField : encryptFields) {
					if (searchQFilter == null) {
						searchQFilter = new QFilter(encryptField, "=", finalValue);
						qFilters.add(searchQFilter);
					} else {
						searchQFilter.or(new QFilter(encryptField, "=", finalValue));
					}
				}

			}
		}

		return qFilters;
	}

	private List<String> getFinalValueList(String quickfilter, MobileSearch mobileSearch, String searchtype) {
		// Splits the text on spaces when the control enables multi-key search or the show
		// parameter "isMultiKeySearch" is "true" in any case. Example: "ab cd" gives ["ab", "cd"];
		// otherwise the whole text is one term.
		List<String> newValueList = new ArrayList<>();
		Object multiKeySearchParam = ((ListShowParameter) this.getFormShowParameter()).getCustomParam("isMultiKeySearch");

		if (mobileSearch.isMultiKeySearch()
				|| (multiKeySearchParam != null && multiKeySearchParam.toString().equalsIgnoreCase("true"))) {
			newValueList.addAll(Arrays.asList(StringUtils.split(quickfilter, " ")));
		} else {
			newValueList.add(quickfilter);
		}
		return newValueList;
	}

	@Override
	protected void openBillOrReturnData() {
		// In lookup mode only single select returns data straight from a row click; multi-select
		// does nothing here. Outside lookup, card-select status held in the list cache suppresses
		// opening the bill.
		if (isLookup()) {
			if (!isMultiSelect()) {
				returnLookupData();
			}
		} else {
			if (getListCache().getCardSelectStatus()) {
				return;
			}
			openBill();
		}
	}

	@Override
	protected void fireListRowClick(AbstractListViewPluginProxy abstractListViewPluginProxy, ListRowClickEvent listRowClickEvent) {
		// The bill is opened or data returned only when no plugin cancelled the row click.
		super.fireListRowClick(abstractListViewPluginProxy, listRowClickEvent);
		if (!listRowClickEvent.isCancel()) {
			openBillOrReturnData();
		}
	}

	@Override
	public void registerListener() {
		// Search listeners attach only when the search control exists, and filter-sort listeners
		// only when that control exists; the init listener here passes isLoad false so it does not
		// reload the list from metadata.
		super.registerListener();
		MobileSearch mobileSearch = (MobileSearch) this.getControl(context.getMobileSearchId());
		if (mobileSearch != null) {
			this.addMobileSearchFocusListener(mobileSearch);// 获得焦点时显示退出按钮
			this.addMobileSearchTextChangeListener(mobileSearch);// 文本变化刷新数据
			this.addMobileSearchCancelListener(mobileSearch);
		}

		MobFilterSort mobFilterSort = (MobFilterSort) this.getControl(((MobControlContext) context).getMobFilterSortId());
		if (mobFilterSort != null) {
			addMobFilterSortBeforeFilterF7SelectListener(mobFilterSort);
			addMobFilterSortAfterSearchClickListener(mobFilterSort);
			addMobFilterSortInitListener(mobFilterSort, false);
			addMobFilterSortSearchClickListener(mobFilterSort);
		}

		Toolbar mobToolbar = (Toolbar) this.getControl("mtoolbarap");
		if (mobToolbar != null) {
			mobToolbar.addItemClickListener(new ItemClickListener() {
			});
		}
	}

	private void addMobFilterSortBeforeFilterF7SelectListener(MobFilterSort mobFilterSort) {
		MobListViewPluginProxy listViewPluginProxy = (MobListViewPluginProxy) this.getService(FormViewPluginProxy.class);
		// The before-F7-select event goes straight to the plugin proxy with no handling in this
		// view.
		mobFilterSort.addBeforeF7SelectListener(listViewPluginProxy::fireMobFilterSortBeforeF7Select);
	}

	private void addMobFilterSortInitListener(MobFilterSort mobFilterSort, boolean isLoad) {
		// The proxy is resolved at registration and captured, so every init event goes to the same
		// plugin proxy.
		MobListViewPluginProxy listViewPluginProxy = (MobListViewPluginProxy) this.getService(FormViewPluginProxy.class);
		mobFilterSort.addMobFilterSortInitListener(mobFilterSortInitEvent -> {
			MobFilterSortInitArgs mobFilterSortInitArgs = new MobFilterSortInitArgs(mobFilterSortInitEvent);
			listViewPluginProxy.fireMobFilterSortInit(mobFilterSortInitArgs);
			if (isLoad) {
				initBillListByMetadata();
			}
		});
	}

	private void addMobFilterSortSearchClickListener(MobFilterSort mobFilterSort) {
		// Search clicks only notify plugins; the list is rebound by the after-search-click
		// listener.
		MobListViewPluginProxy listViewPluginProxy = (MobListViewPluginProxy) this.getService(FormViewPluginProxy.class);
		mobFilterSort.addSearchClickListener((SearchClickEvent afterSearchClickEvent) -> {
			MobFilterSortSearchClickArgs mobFilterSortSearchClickArgs = new MobFilterSortSearchClickArgs(afterSearchClickEvent);
			listViewPluginProxy.fireMobFilterSortSearchClick(mobFilterSortSearchClickArgs);

		});
	}

	private void addMobFilterSortAfterSearchClickListener(MobFilterSort mobFilterSort) {
		// After plugins handle the event, the client filter is rebuilt from cached parts: search
		// filters, then scheme filters, then with a scheme the cached filter-sort filters. The
		// selected main orgs and the filter are set before bindData.
		MobListViewPluginProxy listViewPluginProxy = (MobListViewPluginProxy) this.getService(FormViewPluginProxy.class);
		mobFilterSort.addAfterSearchClickListener((SearchClickEvent afterSearchClickEvent) -> {
			MobFilterSortSearchClickArgs mobFilterSortSearchClickArgs = new MobFilterSortSearchClickArgs(afterSearchClickEvent);
			listViewPluginProxy.fireMobFilterSortAfterSearchClick(mobFilterSortSearchClickArgs);

			BillList billList = (BillList) this.getControl(context.getBillListId());
			if (billList != null) {
				// With a scheme active the client parameter is not cached as the filter-sort
				// filter, so the earlier filter-sort conditions stay cached and are appended again
				// below.
				if (context.getSchemeQueryFilterParameter() == null) {
					getListCache().setMobFilterSortFilterParameter(context.getClientQueryFilterParameter());
				}
				getListCache().setMobSchemeQueryFilterParameter(context.getSchemeQueryFilterParameter());
				if (!getListCache().getMobileSearchFilterParameter().getQFilters().isEmpty()) {
					context.getClientQueryFilterParameter().getQFilters()
							.addAll(getListCache().getMobileSearchFilterParameter().getQFilters());
				}

				if (!getListCache().getMobSchemeQueryFilterParameter().getQFilters().isEmpty()) {
					context.getClientQueryFilterParameter().getQFilters()
							.addAll(getListCache().getMobSchemeQueryFilterParameter().getQFilters());
				}
				if (context.getSchemeQueryFilterParameter() != null) {
					if (!getListCache().getMobFilterSortFilterParameter().getQFilters().isEmpty()) {
						context.getClientQueryFilterParameter().getQFilters()
								.addAll(getListCache().getMobFilterSortFilterParameter().getQFilters());
					}
				}
				this.setSelectedMainOrgIds(context.getSelectedMainOrgIds());
				this.setBillListFilterParameter(billList);
				billList.bindData(null);
			}

		});
	}

	@Override
	protected void addBillListListener(BillList billList) {
		// Adds the pull-down refresh listener on top of the base listeners, using the single
		// listener instance kept in the field.
		super.addBillListListener(billList);
		addMobileListPushDownRefreshListener(billList);
	}

	protected void addMobileListPushDownRefreshListener(BillList list) {
		// Only the first call registers; a later call, even with another bill list, does nothing
		// because the field is already set.
		if (mobileListPushDownRefreshListener == null) {
			mobileListPushDownRefreshListener = new AfterMobileListPushDownRefreshListener() {
				@Override
				public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent mobileListPushDownRefreshEvent) {
					MobListViewPluginProxy mobListViewPluginProxy = (MobListViewPluginProxy) getService(FormViewPluginProxy.class);
					mobListViewPluginProxy.afterPushDownRefresh(mobileListPushDownRefreshEvent);
				}
			};

			list.addMobileListPushDownRefreshistener(mobileListPushDownRefreshListener);
		}
	}

	@Override
	protected String getProfileKey() {
		// The suffix keeps the mobile profile key apart from the base key.
		return super.getProfileKey() + "_mob";
	}

	@Override
	public OperationResult invokeOperation(String operationKey, OperateOption option) {
		// A null option gets a fresh one, and "isStrict" is set to "false" for every operation
		// from this view, overwriting any value the caller gave.
		if (option == null) {
			option = OperateOption.create();
		}
		option.setVariableValue("isStrict", "false");
		return super.invokeOperation(operationKey, option);
	}

	public void locate() {
		IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);
		// Sends a getLocation action with no arguments to the client.
		clientViewProxy.addAction("getLocation", new Object[0]);
	}

	public MobLocation getLocation() {
		return MobLocationProvider.getMobLocation();
	}

	public void setLocation(Map<String, String> location) {
		// The location is stored in MobLocationProvider first, so the locate event carries the
		// updated value; plugins hear it only when the proxy is the mobile list proxy.
		MobLocationProvider.setLocation(location);
		if (this.getPluginProxy() instanceof MobListViewPluginProxy) {
			LocateEvent locateEvent = new LocateEvent(this, MobLocationProvider.getMobLocation());
			((MobListViewPluginProxy) this.getPluginProxy()).fireLocate(locateEvent);
		}
	}

	@Override
	public void changeListView(String billFormId) {
		// After switching, the search control's entity id is cleared and it is rebound, so its
		// fields are reloaded for the new list.
		super.changeListView(billFormId);
		MobileSearch mobileSearch = (MobileSearch) this.getControl(context.getMobileSearchId());
		if (mobileSearch != null) {
			mobileSearch.setEntityId("");
			mobileSearch.bindData(null);
		}
	}

	@KSMethod
	public void callClientAppMethod(ClientMethod clientMethod, Object parameter) {
		// 调用客户端应用方法
		IClientViewProxy clientViewProxy = this.getService(IClientViewProxy.class);
		// The client action always carries the method name, and carries the parameter only when it
		// is not null.
		String method = clientMethod.getValue();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", method);
		if (parameter != null) {
			map.put("parameter", parameter);
		}
		clientViewProxy.addAction("callAppMethod", map);
	}

	@Override
	public ControlFilters getControlFilters() {
		// Built once from the search control's stored values and then reused; it stays as it was
		// when the control is missing or holds no values.
		MobileSearch mobileSearch = (MobileSearch) this.getControl("mobilesearchap");
		if (mobileSearch != null && controlFilters == null) {
			MobileSearchFilterValues cachedFilterValues = mobileSearch.getMobileSearchFilterValues();
			if (!cachedFilterValues.isEmpty()) {
				controlFilters = new ControlFilters(cachedFilterValues.getFastFilterValues());
				controlFilters.setSearchText(cachedFilterValues.getSearchText());
			}
		}

		return controlFilters;
	}

	@Override
	public void returnLookupData() {
		// 没有选中数据时，返回一个带清空标记的空集合，告诉引用页面没有选中数据
		ListSelectedRowCollection listSelectedRowCollection = getSelectedRows();
		if (listSelectedRowCollection.isEmpty()) {
			listSelectedRowCollection.setClearFlag(true);
			returnDataToParent(listSelectedRowCollection);
			close();
			return;
		}
		// Non-empty selections go through the base class's normal return path.
		super.returnLookupData();
	}

	private void updateToolBarControlMetadata() {
		// Runs only when the mobile toolbar exists. It loads the toolbar's runtime metadata for
		// the current bill form, applies its properties to the toolbar, then hides items by their
		// interaction type or operation key.
		Toolbar mobToolbar = (Toolbar) this.getControl("mtoolbarap");
		if (mobToolbar == null) {
			return;
		}
		MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
		String str = metadataService.loadFormRuntimeMeta(this.billFormId, RuntimeMetaType.MobList.getValue(), "mtoolbarap");
		if (StringUtils.isNotBlank(str)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> meta = SerializationUtils.fromJsonString(str, Map.class);

			if (CollectionUtils.isEmpty(meta)) {
				return;
			}
			// 更新控件属性
			updateControlMetadata(mobToolbar.getKey(), meta);
			Object items = meta.get("items");
			if (items instanceof List) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> itemList = (List<Map<String, Object>>) items;
				List<String> hideKeys = new ArrayList<>(itemList.size());
				for (Map<String, Object> item : itemList) {
					Object interactionType = item.get("it");
					// 隐藏交互方式为1的按钮及取消操作按钮
					if ((interactionType != null && (Integer) interactionType == 1) || "cancel".equals(item.get("opk"))) {
						hideKeys.add(item.get("id").toString());
					}
				}
				this.setVisible(false, hideKeys.toArray(new String[hideKeys.size()]));
			}
		}
	}

	/**
	 * The mobile view stores no user config, so the base storing step does nothing here.
	 */
	@Override
	void storeUserConfig() {
	}

	@Override
	void afterSetMetadata(BillList billList) {
		// 功能留白
	}
	
	@SdkInternal
	public void afterMobilePageClose() {
		// Plugins hear about the page close only when the proxy is the mobile list proxy.
		if (this.getPluginProxy() instanceof MobListViewPluginProxy) {
			((MobListViewPluginProxy) this.getPluginProxy()).fireAfterMobilePageClose(new EventObject(this));
		}
	}

	@SdkInternal
	@Override
	boolean isNeedCheckMainOrgQFilter() {
		// The main-org filter check is required exactly when the list has a filter-sort control.
		MobFilterSort mobFilterSort = (MobFilterSort) this.getControl(((MobControlContext) context).getMobFilterSortId());
		if (mobFilterSort != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取列表上过滤控件的为空提示信息
	 * @param mobileSearch
	 * @param entityType
	 * @param filterColumns
	 */
	private void setEmptyText(MobileSearch mobileSearch, MainEntityType entityType, List<FilterColumn> filterColumns) {
		// Builds text only when none is configured: default field display names first, then filter
		// column captions that are neither encrypted nor desensitized and not already a default
		// field. Errors are logged and swallowed so updateView still completes.
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "MobileListView.setEmptyText")) {
			LocaleString emptyText = mobileSearch.getEmptyText();
			if (emptyText == null || StringUtils.isEmpty(emptyText.toString())) {
				// 由默认搜索字段和过滤列的显示名称拼成提示，例如 "搜索编号/名称"
				Set<String> defaultFields = getFieldNames(entityType);
				List<String> fieldNames = new ArrayList<>(10);
				for (String fieldName : defaultFields) {
					DynamicProperty property = entityType.getProperty(fieldName);
					if (property != null && !isEncryptOrDesenField(entityType, fieldName)) {
						fieldNames.add(property.getDisplayName().toString());
					}
				}

				for (FilterColumn filterColumn : filterColumns) {
					String fieldName = filterColumn.getFieldName();
					if (isEncryptOrDesenField(entityType, fieldName) || defaultFields.contains(fieldName)) {
						continue;
					}

					fieldNames.add(filterColumn.getCaption().toString());
				}
				if (!CollectionUtils.isEmpty(fieldNames)) {
					String mobileBillViewStr = String.format(ResManager.loadKDString("搜索%s", "MobileBillView_2", BOS_FORM_MVC),
							String.join("/", fieldNames));
					mobileSearch.setEmptyText(new LocaleString(mobileBillViewStr));
				}
				span.addLocaleTag("fieldNames", fieldNames);
				span.addLocaleTag("entitytype", entityType);
			}
		} catch (Exception e) {
			log.warn("获取列表过滤控件的为空提示信息异常", e);
		}

	}
	
	private boolean isEncryptOrDesenField(MainEntityType entityType, String fieldName) {
		// True when the field is desensitized and not searchable, or encrypted; setEmptyText uses
		// it to keep such fields out of the placeholder text.
		FilterField filterField = FilterField.create(entityType, fieldName);
		if (filterField.isDesenAndNoSearch() || filterField.isEncryptField()) {
			return true;
		}
		return false;
	}

}
