/*
 * Opens a bill form by deciding whether it shows a new bill, a copy of an existing one or a stored
 * one, then building the model's data. The data is created, copied or loaded, and each copy or
 * load runs inside an archive route. After a successful load it asks for either an intent lock or
 * a "modify" mutex on the bill. If that lock is refused, the user gets a one-time tip or a confirm
 * dialog and the form falls back to view status. The page cache carries the mutex keys and the
 * one-time flags between requests. Finally it ends model init, pushes the form status to the
 * client and refreshes the view; for copied bills it also rewrites attachment ids.
 */
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageCallBackType;
import kd.bos.form.container.FormRoot;
import kd.bos.form.field.ExRateConfigUtil;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.mvc.form.FormController;
import kd.bos.orm.util.CollectionUtils;

import org.apache.commons.beanutils.ConvertUtils;

public class BillController extends FormController {
	private static final Log log = LogFactory.getLog(BillController.class);
	/**
	 * Span type used for the trace span that wraps the whole of loadData.
	 */
	private static final String SPAN_TYPE_NAME = "formview";

	public BillController(IFormView view) {
		super(view);
	}

	public void loadData() {
		// The span is closed in the finally block below even when loading throws, and a close
		// error is attached to the original error as suppressed.
		EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "BillController.loadData");Throwable spanError = null;
		try {
			BillShowParameter billShowParameter = (BillShowParameter) this.view.getFormShowParameter();

			BillModel model = (BillModel) this.view.getService(IDataModel.class);

			Object pkId = billShowParameter.getPkId();

			// Status is settled before anything else. No pkId means a new bill. A pkId that
			// arrives as ADDNEW without the "iscopy" flag is an existing bill, so it becomes EDIT.
			// For example, pkId 1001 with ADDNEW and no flag is loaded as EDIT, while the same
			// pkId with iscopy=true stays ADDNEW and is copied.
			if (pkId == null)
				billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
			else if ((pkId != null)
					&& (billShowParameter.getBillStatus() == BillOperationStatus.ADDNEW)
					&& (!(isCopyBill(billShowParameter)))) {
				billShowParameter.setBillStatus(BillOperationStatus.EDIT);
			}

			IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
			// Opens model initialisation; endInit further down closes it once data and layout are
			// settled.
			model.beginInit();

			if (billShowParameter.getBillStatus() == BillOperationStatus.ADDNEW) {
				// Context variables are set only for new bills, and before copy or createNewData,
				// so they are already in the model when the data is built.
				initModelContextVariable(billShowParameter, model);

				if ((pkId != null) && (billShowParameter.getBillStatus() == BillOperationStatus.ADDNEW)) {
					// The key may arrive with a type other than the primary key's, e.g. a String
					// "1001" when the key is Long, so it is converted before use.
					if (pkId.getClass() != model.getDataEntityType().getPrimaryKey().getPropertyType()) {
						pkId = ConvertUtils.convert(pkId, model.getDataEntityType().getPrimaryKey().getPropertyType());
					}

					// Reads from the archive route given by the route and archive keys; the route
					// is closed in the finally block whether the copy succeeds or throws.
					ArchiveRoute mr = ArchiveRoute.mapRoute(billShowParameter.getRouteKey(),
							billShowParameter.getArchiveKey());Throwable copyError = null;
					try {
						model.copy(pkId, isCopyRelateEntity(billShowParameter), isCopyEmptyRow(billShowParameter));
					} catch (Throwable t) {
						copyError = t;throw t;
					}finally{
						if (mr != null)
							if (copyError != null)
								try {
									mr.close();
								} catch (Throwable closeError) {
									copyError.addSuppressed(closeError);
								}
							else
								mr.close();
					}
					// A copy can be opened with a given bill type; the id is parsed as a long, so
					// a non-numeric value throws NumberFormatException. It is written only when
					// the entity names a bill type field.
					if (StringUtils.isNotBlank(billShowParameter.getBillTypeId())) {
						long billTypeId = Long.parseLong(billShowParameter.getBillTypeId());
						String billTypeKey = ((BillEntityType) model.getDataEntityType()).getBillType();

						if (StringUtils.isNotBlank(billTypeKey))
							model.setValue(billTypeKey, Long.valueOf(billTypeId));
					}
				} else {
					model.createNewData();
				}
			} else if (pkId == null) {
				// A non-add status with no key still gets a fresh data entity, so the form always
				// has data.
				model.createNewData();
			} else {
				if (pkId.getClass() != model.getDataEntityType().getPrimaryKey().getPropertyType()) {
					pkId = ConvertUtils.convert(pkId, model.getDataEntityType().getPrimaryKey().getPropertyType());
				}

				// The key is set on the model before loading, so it is already there if the load
				// below fails.
				model.setPKValue(pkId);

				boolean loadSuccess = true;
				try {
					ArchiveRoute mr = ArchiveRoute.mapRoute(billShowParameter.getRouteKey(),
							billShowParameter.getArchiveKey());Throwable loadError = null;
					try {
						model.load(pkId);
					} catch (Throwable t) {
						loadError = t;throw t;
					} finally {
						if (mr != null)
							if (loadError != null)
								try {
									mr.close();
								} catch (Throwable closeError) {
									loadError.addSuppressed(closeError);
								}
							else
								mr.close();
					}
				} catch (RuntimeException kdexp) {
					loadSuccess = false;

					// A failed load does not abort opening: the user sees the message, the error
					// is logged and traced, and an empty new bill is shown instead.
					getView().showTipNotification(kdexp.getMessage());
					log.error(kdexp);
					span.error(kdexp);

					model.createNewData();
				}

				// Only a successful load takes a lock on the bill. After a failed load,
				// recordOrRequireMutex runs with isRequire false, so it only re-registers mutex
				// keys already known to the page.
				if (loadSuccess) {
					((BillViewPluginProxy) getPluginProxy()).fireAfterLoadData(new EventObject(this.view));
					// With intent locks on, only an intent lock is requested, and the form status
					// is left unchanged whatever the outcome.
					if (MutexHelper.isOpenIntentLocks()) {
						StringBuilder errorMsg = new StringBuilder();
						requestIntentLock(pkId, errorMsg);
					} else {
						StringBuilder errMsg = new StringBuilder();
						String billNo = null;

						MainEntityType dataEntityType = model.getDataEntityType();
						// The bill number, when the entity has one, labels the lock;
						// recordOrRequireMutex falls back to the key when it is blank.
						if (((dataEntityType instanceof BillEntityType))
								&& (StringUtils.isNotBlank(((BillEntityType) dataEntityType).getBillNo())))
							billNo = model.getDataEntity().getString(((BillEntityType) dataEntityType).getBillNo());
						Map<String, String> lockRequireInfo = new HashMap(3);
						boolean recordOrRequire = recordOrRequireMutex(clientViewProxy, billShowParameter,
								billShowParameter.getCustomParams(), pkId, billNo, errMsg, true, lockRequireInfo);

						if (!recordOrRequire) {
							// The page-cache flag is set once the message has been shown, so a
							// reload of the same page does not repeat the tip or confirm.
							if (!StringUtils.equals("true",
									getView().getPageCache().get("billController:lockedConfirm"))) {
								Map<String, String> lockInfo = getLockInfo(
										lockRequireInfo.get("MUTEX_ENTITY_KEY"),
										lockRequireInfo.get("MUTEX_OPER_KEY"),
										lockRequireInfo.get("MUTEX_OBJ_ID"));

								// The lock holder is looked up. A tip is shown when no holder is
								// found or the holder is another user; the confirm is offered only
								// for the current user's own modify lock.
								if ((CollectionUtils.isEmpty(lockInfo))
										|| (!(StringUtils.equals(RequestContext.get().getUserId(),
												lockInfo.get("userid")))))
									getView().showTipNotification(errMsg.toString());
								else if (StringUtils.equals("modify",
										lockInfo.get("opkey"))) {
									// Locked by the current user in modify mode: offer to force the other session out
									Map<Integer, String> btnNameMaps = new HashMap(2);
									// Caption keys map message box results to button texts: No
									// keeps the current state, Yes triggers the forced takeover
									// handled by the callback.
									btnNameMaps.put(Integer.valueOf(MessageBoxResult.No.getValue()), ResManager.loadKDString(
											"稍后再试", "BillController_0", "bos-form-mvc"));
									btnNameMaps.put(Integer.valueOf(MessageBoxResult.Yes.getValue()), ResManager.loadKDString(
											"强制踢出", "BillController_1", "bos-form-mvc"));
									// The callback is resolved by class name with the key
									// "billController_lockedConfirm"; the lock details are passed
									// to it as JSON in the custom value.
									ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(
											"billController_lockedConfirm",
											"kd.bos.form.plugin.BillConfirmCallBackPlugin", MessageCallBackType.Class);

									getView().showConfirm(errMsg.toString(), null, MessageBoxOptions.YesNo, null,
											confirmCallBacks, btnNameMaps,
											SerializationUtils.toJsonString(lockRequireInfo));
								} else {
									getView().showTipNotification(errMsg.toString());
								}

								getView().getPageCache().put("billController:lockedConfirm", "true");
							}

							// Without the lock the bill opens read-only, so no edits can be made
							// while another session holds it.
							billShowParameter.setStatus(OperationStatus.VIEW);
						}
					}
				} else {
					recordOrRequireMutex(clientViewProxy, billShowParameter, billShowParameter.getCustomParams(), pkId,
							null, null, false, Collections.emptyMap());
				}
			}

			// When the bill-type layout mode is off and the view loads a page layout, the method
			// returns here and none of the steps below run.
			if ((!(LayoutControlInfo.isBillTypeLayout())) && (((BillView) getView()).loadPageLayout())) {
				return;
			}

			model.setCacheExpireAfter(true);

			model.endInit();

			// Tells the client which bill status the form opened in, e.g. EDIT after the status
			// change above.
			clientViewProxy.addAction("setFormStatus", billShowParameter.getBillStatus().getValue());

			getView().cacheFormShowParameter();

			// A copy keeps the source's attachment rows, so each attachment field is rewritten to
			// the bare ids.
			if (isCopyBill(billShowParameter)) {
				updateAttachment();
			}

			this.view.updateView();
			ExRateConfigUtil.sendExRateConfigAction(getView());

			// The CSRF token and hot tips are sent only after the view update above.
			createCsrfToken();

			super.sendHotTips();
		} catch (Throwable th) {
			spanError = th;throw th;
		} finally {
			if (span != null)
				if (spanError != null)
					try {
						span.close();
					} catch (Throwable closeError) {
						spanError.addSuppressed(closeError);
					}
				else
					span.close();
		}
	}

	/**
	 * Checks every field of the main entity type and rewrites only those whose property implements
	 * IAttachmentProp.
	 */
	protected void updateAttachment() {
		Map<String, IDataEntityProperty> propCollections = getView().getModel().getDataEntityType().getAllFields();

		for (Map.Entry<String, IDataEntityProperty> propMap : propCollections.entrySet()) {
			if ((propMap.getValue() instanceof IAttachmentProp)) {
				String attachmentKey = propMap.getValue().getName();
				updateAttachmentProp(attachmentKey);
			}
		}
	}

	/**
	 * Attachment values are collections of rows whose "fbasedataid_id" holds the attachment id.
	 * Rows with a null or zero id are dropped, e.g. ids [5, 0, null, 7] become [5, 7], and the id
	 * array is set back. A header field is done once; an entry field is done for each entry row.
	 */
	private void updateAttachmentProp(String attachmentKey) {
		MainEntityType mainType = getView().getModel().getDataEntityType();
		IDataEntityProperty property = mainType.findProperty(attachmentKey);

		if ((property.getParent() instanceof MainEntityType)) {
			DynamicObjectCollection attEntryRows = (DynamicObjectCollection) getView().getModel()
					.getValue(attachmentKey);

			List<Long> attPKIds = new ArrayList<>();
			for (DynamicObject row : attEntryRows) {
				Long attPKId = row.getLong("fbasedataid_id");

				if ((attPKId != null) && (Long.compare(0L, attPKId.longValue()) != 0))
					attPKIds.add(attPKId);
			}

			getView().getModel().setValue(attachmentKey, attPKIds.toArray(new Long[attPKIds.size()]));
			getView().updateView(attachmentKey);
		} else if ((property.getParent() instanceof EntryType)) {
			// Entry fields are per row, so each row's value is read, filtered, set and refreshed
			// by its index.
			int entryRowCount = getView().getModel().getEntryRowCount(property.getParent().getName());

			for (int i = 0; i < entryRowCount; i++) {
				DynamicObjectCollection attEntryRows = (DynamicObjectCollection) getView().getModel()
						.getValue(attachmentKey, i);

				List<Long> attPKIds = new ArrayList<>();
				for (DynamicObject row : attEntryRows) {
					Long attPKId = row.getLong("fbasedataid_id");

					if ((attPKId != null) && (Long.compare(0L, attPKId.longValue()) != 0))
						attPKIds.add(attPKId);
				}

				getView().getModel().setValue(attachmentKey, attPKIds.toArray(new Long[attPKIds.size()]), i);
				getView().updateView(attachmentKey, i);
			}
		}
	}

	/**
	 * Takes or records the "modify" mutex for the bill. It returns false only when a lock was
	 * attempted and refused or failed, and true whenever no lock was needed. Whatever keys it ends
	 * up with, taken or inherited, are stored in the page cache and registered with MutexHelper.
	 */
	private boolean recordOrRequireMutex(IClientViewProxy clientViewProxy, BillShowParameter billShowParameter,
			Map<String, Object> mutexInfo, Object pkId, String billNo, StringBuilder errMsg, boolean isRequire,
			Map<String, String> lockRequireInfo) {
		boolean isSuccess = true;
		IPageCache pageCache = this.view.getService(IPageCache.class);

		String mutexEntityKey;
		String mutexOperationKey;
		String mutexObjId;

		// On the page's first call the mutex keys come from the caller's custom params and the
		// transfer flag is set. Later calls read the keys that were stored in the page cache.
		String mutexTransferComplete = pageCache.get("MUTEX_TRANSFER_COMPLETE");

		if (StringUtils.isBlank(mutexTransferComplete)) {
			pageCache.put("MUTEX_TRANSFER_COMPLETE", "true");

			mutexEntityKey = (String) mutexInfo.get("MUTEX_ENTITY_KEY");
			mutexOperationKey = (String) mutexInfo.get("MUTEX_OPER_KEY");
			mutexObjId = (String) mutexInfo.get("MUTEX_OBJ_ID");
		} else {
			mutexEntityKey = pageCache.get("MUTEX_ENTITY_KEY");
			mutexOperationKey = pageCache.get("MUTEX_OPER_KEY");
			mutexObjId = pageCache.get("MUTEX_OBJ_ID");
		}

		// A new lock is requested only when asked to, the page has no complete key set, the status
		// calls for a lock and there is a key. An inherited complete key set therefore skips the
		// request.
		if ((isRequire) && ((StringUtils.isBlank(mutexObjId) || (StringUtils.isBlank(mutexOperationKey))
				|| (StringUtils.isBlank(mutexEntityKey))) && (isRequireMutexStatus(clientViewProxy, billShowParameter))
				&& (StringUtils.isNotBlank(pkId)))) {
			try {
				// These details are what the confirm callback and getLockInfo use to find the lock
				// holder.
				lockRequireInfo.put("MUTEX_ENTITY_KEY", getView().getEntityId());
				lockRequireInfo.put("MUTEX_OPER_KEY", "modify");
				lockRequireInfo.put("MUTEX_OBJ_ID", String.valueOf(pkId));
				lockRequireInfo.put("billNo", billNo);

				// When user reentrance is disabled the lock is strict.
				boolean isStrict = !billShowParameter.isEnableUserReentrant();

				if (StringUtils.isBlank(billNo)) {
					billNo = String.valueOf(pkId);
				}
				MutexLockInfo lockInfo = new MutexLockInfo(String.valueOf(pkId), billNo, null, getView().getEntityId(),
						"modify", isStrict, "default");

				isSuccess = MutexHelper.require(getView(), lockInfo, errMsg);

				if (isSuccess) {
					mutexEntityKey = getView().getEntityId();
					mutexObjId = pkId.toString();
					mutexOperationKey = "modify";
				}
			} catch (Exception e) {
				isSuccess = false;
				log.error(errMsg.toString(), e);
			}

		}
		// All three keys must be present to record them. A failed request leaves any inherited
		// keys, or none, to record.
		if ((StringUtils.isNotBlank(mutexObjId)) && (StringUtils.isNotBlank(mutexOperationKey))
				&& (StringUtils.isNotBlank(mutexEntityKey))) {
			Map<String, String> mutexMap = new HashMap();
			mutexMap.put("MUTEX_ENTITY_KEY", mutexEntityKey);
			mutexMap.put("MUTEX_OBJ_ID", mutexObjId);
			mutexMap.put("MUTEX_OPER_KEY", mutexOperationKey);

			pageCache.put(mutexMap);
			MutexHelper.register(this.view, mutexObjId, mutexEntityKey, mutexOperationKey);
		}
		return isSuccess;
	}

	/**
	 * Decides whether the bill's current status needs a modify lock; every check and the result
	 * are tagged on a trace span. View or VIEW status never needs one. An audited or submitted
	 * bill needs one only when some field stays editable, e.g. a SUBMIT bill with status value "B"
	 * and every field locked for SUBMIT returns false.
	 */
	private boolean isRequireMutexStatus(IClientViewProxy clientViewProxy, BillShowParameter billShowParameter) {
		EntityTraceSpan span = EntityTracer.create("Mutex", "BillController.isRequireMutexStatus", EntityTraceHint.getHintDisLinkAPM());Throwable spanError = null;
		try {
			span.addLocaleTag("status", billShowParameter.getStatus());
			span.addLocaleTag("billstatus", billShowParameter.getBillStatus());

			if (billShowParameter.getStatus() == OperationStatus.VIEW) {
				return false;
			}

			if (billShowParameter.getBillStatus() == BillOperationStatus.VIEW) {
				return false;
			}

			// Any status other than EDIT, with a status value of "C", is judged against the AUDIT
			// field locks.
			if ((billShowParameter.getBillStatus() != BillOperationStatus.EDIT) && (isAuditStatus())) {
				FormRoot rootControl = (FormRoot) getView().getRootControl();

				boolean allLock = MutexHelper.allFieldWithRequiredLock(clientViewProxy, rootControl.getItems(),
						BillOperationStatus.AUDIT, getView().getModel().getDataEntityType());

				span.addLocaleTag("isAuditStatus", Boolean.valueOf(true));
				span.addLocaleTag("allLock", Boolean.valueOf(allLock));
				return !(allLock);
			}

			// SUBMIT or EDIT with a status value of "B" is judged against the SUBMIT field locks;
			// all other cases need the lock.
			if (((billShowParameter.getBillStatus() == BillOperationStatus.SUBMIT)
					|| (billShowParameter.getBillStatus() == BillOperationStatus.EDIT)) && (isSubmitStatus())) {
				FormRoot rootControl = (FormRoot) getView().getRootControl();

				boolean allLock = MutexHelper.allFieldWithRequiredLock(clientViewProxy, rootControl.getItems(),
						BillOperationStatus.SUBMIT, getView().getModel().getDataEntityType());

				span.addLocaleTag("isSubmitStatus", Boolean.valueOf(true));
				span.addLocaleTag("allLock", Boolean.valueOf(allLock));
				return !(allLock);
			}
			return true;
		} catch (Throwable t) {
			spanError = t;throw t;
		} finally {
			if (span != null)
				if (spanError != null)
					try {
						span.close();
					} catch (Throwable closeError) {
						spanError.addSuppressed(closeError);
					}
				else
					span.close();
		}
	}

	private boolean isAuditStatus() {
		return isRequiredStatus("C");
	}

	private boolean isSubmitStatus() {
		return isRequiredStatus("B");
	}

	/**
	 * Compares the bill status field's value with the given code, ignoring case. It returns false
	 * when the entity has no status field, the field is not a BillStatusProp, or there is no data
	 * entity yet.
	 */
	private boolean isRequiredStatus(String requiredStatus) {
		BillEntityType mainType = (BillEntityType) getView().getModel().getDataEntityType();

		if (StringUtils.isBlank(mainType.getBillStatus())) {
			return false;
		}
		IDataEntityProperty statusProp = mainType.findProperty(mainType.getBillStatus());
		if (statusProp == null) {
			return false;
		}

		if (!(statusProp instanceof BillStatusProp)) {
			return false;
		}

		if (getView().getModel().getDataEntity() == null) {
			return false;
		}

		String statusValue = (String) getView().getModel().getValue(statusProp.getName());

		if (StringUtils.equalsIgnoreCase(statusValue, requiredStatus)) {
			return true;
		}

		return false;
	}

	/**
	 * Adds bill-specific context variables after the base ones: the selected org, list filter
	 * values, the default bill type and the tree parent group.
	 */
	protected void initModelContextVariable(BillShowParameter billShowParameter, BillModel model) {
		super.initModelContextVariable(billShowParameter, model);

		String selectOrgId = (String) billShowParameter.getCustomParam("SELECT_ORG_ID");

		if (selectOrgId != null) {
			model.putContextVariable("SELECT_ORG_ID", selectOrgId);
		}

		String filterSelectValues = (String) billShowParameter.getCustomParam("filterSelectedValues");

		if (StringUtils.isNotBlank(filterSelectValues)) {
			// Filter values arrive as a Base64-serialised map. Dots in the keys become
			// underscores, e.g. "org.id" is stored as "org_id".
			Map<String, Object> selectedValues = (Map) SerializationUtils.deSerializeFromBase64(filterSelectValues);

			for (Map.Entry<String, Object> selected : selectedValues.entrySet()) {
				model.putContextVariable(selected.getKey().replace('.', '_'), selected.getValue());
			}
		}

		String billTypeId = billShowParameter.getBillTypeId();
		if (StringUtils.isNotBlank(billTypeId))
			model.putContextVariable("DEFAULT_BILLTYPE_ID", billTypeId);
		Map parentInfo;
		// The parent node is used only when the param has both "key" and "value" and the key names
		// a property the model finds.
		if (((parentInfo = (Map) billShowParameter.getCustomParam("tree_parent_id")) != null)
				&& (parentInfo.containsKey("key")) && (parentInfo.containsKey("value"))) {
			GroupProp groupProp = (GroupProp) model.getProperty((String) parentInfo.get("key"));

			if (groupProp != null)
				model.putContextVariable(groupProp.getName(), parentInfo.get("value"));
		}
	}

	/**
	 * An absent flag means false; a present flag is cast to Boolean, so a value of any other type
	 * throws ClassCastException. The two flags below follow the same rule.
	 */
	private boolean isCopyBill(BillShowParameter billShowParameter) {
		if (!(billShowParameter.getCustomParams().containsKey("iscopy"))) {
			return false;
		}
		return ((Boolean) billShowParameter.getCustomParams().get("iscopy")).booleanValue();
	}

	private boolean isCopyRelateEntity(BillShowParameter billShowParameter) {
		if (!(billShowParameter.getCustomParams().containsKey("isCopyRelateEntity"))) {
			return false;
		}
		return ((Boolean) billShowParameter.getCustomParams().get("isCopyRelateEntity")).booleanValue();
	}

	private boolean isCopyEmptyRow(BillShowParameter billShowParameter) {
		if (!(billShowParameter.getCustomParams().containsKey("CopyEmptyRow"))) {
			return false;
		}
		return ((Boolean) billShowParameter.getCustomParams().get("CopyEmptyRow")).booleanValue();
	}

	/**
	 * Returns false with a message when the entity id or key is blank, and false when MutexHelper
	 * gives back no intent key.
	 */
	private boolean requestIntentLock(Object pkId, StringBuilder errMsg) {
		boolean isSuccess = true;
		String entityId = getView().getEntityId();
		if ((StringUtils.isNotBlank(entityId)) && (StringUtils.isNotBlank(pkId))) {
			String intentKey = MutexHelper.requireIntent(getView(), entityId, String.valueOf(pkId), errMsg);

			if (StringUtils.isBlank(intentKey)) {
				return false;
			}
		} else {
			errMsg.append("apply for intent lock fail");
			return false;
		}
		return isSuccess;
	}

	/**
	 * Looks up who holds the lock in the group for this entity and operation. The DataMutex is
	 * closed after the lookup. Blank input or any error, which is logged as a warning, gives an
	 * empty map, and the caller treats that as not held by the current user.
	 */
	private Map<String, String> getLockInfo(String entityKey, String operationKey, String objId) {
		if ((StringUtils.isNotBlank(entityKey)) && (StringUtils.isNotBlank(objId)) && (StringUtils.isNotBlank(operationKey))) {
			String groupId = MutexHelper.getMutexGroupId(entityKey, operationKey);

			try {
				DataMutex dataMutex = DataMutex.create();Throwable mutexError = null;
				try {
					return dataMutex.getLockInfo(objId, groupId, entityKey);
				} catch (Throwable t) {
					mutexError = t; throw t;
				} finally {
					if (dataMutex != null)
						if (mutexError != null)
							try {
								dataMutex.close();
							} catch (Throwable closeError) {
								mutexError.addSuppressed(closeError);
							}
						else
							dataMutex.close();
				}
			} catch (Exception e) {
				log.warn(e);
			}
		}

		return Collections.emptyMap();
	}
}
