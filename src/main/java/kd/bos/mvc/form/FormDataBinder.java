/*
 * Pushes the form's data model onto its client controls. The constructor takes the model from the
 * view's services and subscribes change listeners to it. updateView() rebinds the whole form from
 * the root control, after sending number-format and time-zone hints and raising the initialization
 * rules. The keyed overloads rebind one control, one entry row, or one sub-entry row. Each binding
 * pass runs inside a tracing span that is closed on exit, and a failure to close is attached as
 * suppressed to any error already thrown; a null data entity aborts every binding overload with a
 * RuntimeException.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormDataBinder;
import kd.bos.form.IFormView;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGridTotalListener;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.PriceEdit;
import kd.bos.form.field.QtyEdit;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.list.IListView;
import kd.bos.mvc.bill.BillViewForWebApi;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TimeService;

public class FormDataBinder
implements IFormDataBinder
{
  private static final String SPAN_TYPE_NAME = "formview";
  IFormView view;
  private IDataModel model;
  /**
   * Key of the control to focus after a full bind. updateView() clears it at the start and, if it
   * is non-null once binding is done, sends it upper-cased to the client as the focus target.
   */
  private String _firstFocusControl;

  public FormDataBinder(IFormView view)
  {
    this.view = view;

    // The view must already provide an IDataModel service; if getService returns null, the
    // listener registration below fails with a NullPointerException.
    this.model = this.view.getService(IDataModel.class);

    // One listener instance is registered under both listener interfaces, so it receives both
    // kinds of model notification.
    DataModelChangeListener dataModelChangeListener = new DataModelChangeListener(view);

    this.model.addDataModelListener(dataModelChangeListener);
    this.model.addDataModelChangeListener(dataModelChangeListener);

    // The grid-total listener is attached only to views that are neither web-API bill views nor
    // list views.
    if ((!(view instanceof BillViewForWebApi)) && (!(view instanceof IListView))) {
      EntryGridTotalListener entryGridTotalListener = new EntryGridTotalListener(view);
      this.model.addDataModelChangeListener(entryGridTotalListener);
    }
    if ((view instanceof IBillView))
      this.model.addDataModelChangeListener(new BillTypeChangeListener((IBillView)view));
  }

  public void updateView()
  {
    EntityTraceSpan span = EntityTracer.create("formview", "FormDataBinder.updateView");
    Throwable e = null;
    try {
      // Cleared first so that a focus target left over from an earlier pass is not sent again.
      this._firstFocusControl = null;
      DynamicObject dataEntity = this.model.getDataEntity();
      if (dataEntity == null) {
        throw new RuntimeException();
      }
      List<RowDataEntity> objs = new ArrayList<>(1);
      // The initialization rules see a single row, index 0, that wraps the header entity.
      objs.add(new RowDataEntity(0, dataEntity));
      FormRoot rootControl = (FormRoot)this.view.getRootControl();
      // Format hints go to the client before any control is bound.
      putFmtInfo();
      FormRuleContainer ruleContainer = (FormRuleContainer)this.view.getService(RuleContainer.class);
      // Rules are raised before bindData, so whatever they apply to the entity is already in place
      // when the controls read it.
      ruleContainer.raiseInitialized(this.model.getDataEntityType(), objs, new FormRuleExecuteContext(this.view));
      BindingContext bindingContext = new BindingContext(dataEntity, 0, -1);
      rootControl.bindData(bindingContext);
      if (this._firstFocusControl != null) {
        Map<String, Object> para = new HashMap<>();
        para.put("key", this._firstFocusControl.toUpperCase());
        getViewProxy().setFocus(para);
      }
    } catch (Throwable e1) {
      e = e1; throw e1;
    }
    finally {
      if (span != null) if (e != null) try { span.close(); } catch (Throwable e1) { e.addSuppressed(e1); } else span.close();  }
  }

  private IClientViewProxy getViewProxy()
  {
    return this.view.getService(IClientViewProxy.class);
  }

  private void putFmtInfo()
  {
    // A form with no head fields has nothing to format, so no metadata lookup or client call is
    // made.
    if (this.view.getFormShowParameter().getFormConfig().getHDFieldCount() == 0) {
      return;
    }
    List<String> decimalFields = FormMetadataCache.getHeadDecimalFields(this.view.getFormShowParameter().getFormId());

    Map<String, Object> fmtInfo = new HashMap<>();
    for (String key : decimalFields) {
      Control control = this.view.getControl(key);
      boolean isQty = control instanceof QtyEdit;
      // For amount and price fields, the currency format is keyed by the control's currency
      // property name. Fields without such a property all share the "_MainCurrency_" key, so
      // repeated writes just replace the same main-currency format.
      if ((control instanceof AmountEdit) || ((control instanceof PriceEdit))) {
        String propName = ((DecimalEdit)control).getControlPropName();
        if (StringUtils.isNotBlank(propName)) {
          DynamicObject ctrlObj = (DynamicObject)this.model.getValue(propName);
          fmtInfo.put(propName, FmtInfoUtils.getCurrencyFmt(ctrlObj));
        } else {
          fmtInfo.put("_MainCurrency_", FmtInfoUtils.getMainCurrencyFmt());
        }

      }
      else if (isQty)
      {
        // For quantity fields, the unit format depends on the unit object and, when the unit
        // property names a material field, on that material too. A blank unit property name adds
        // no entry.
        String unitPropKey = ((DecimalEdit)control).getControlPropName();
        if (StringUtils.isNotBlank(unitPropKey)) {
          IDataEntityProperty unitProp = this.model.getProperty(unitPropKey);
          DynamicObject unitObj = (DynamicObject)this.model.getValue(unitPropKey);

          String materialKey = unitProp instanceof UnitProp ? ((UnitProp)unitProp).getMaterielField() : null;
          DynamicObject materialObj = null;
          if (StringUtils.isNotBlank(materialKey)) {
            materialObj = (DynamicObject)this.model.getValue(materialKey);
          }
          fmtInfo.put(unitPropKey, FmtInfoUtils.getUnitFmt(unitProp instanceof UnitProp ? (UnitProp)unitProp : null, unitObj, materialObj));
        }
      }
    }
    // The client call is made only when at least one decimal field produced a format.
    if (fmtInfo.size() > 0) {
      getViewProxy().setNumFmtInfos(fmtInfo);
    }

    List<String> datetimeFields = FormMetadataCache.getHeadDateTimeFields(this.view.getFormShowParameter().getFormId());
    Map<String, Object> timezoneInfo = new HashMap<>();
    for (String key : datetimeFields) {
      Control control = this.view.getControl(key);
      // Only date-time editors that are not plain date editors and that convert by organization
      // time zone get time-zone info.
      if (((control instanceof DateTimeEdit)) && (!(control instanceof DateEdit)) && 
        (InteTimeZone.TransType.OrgTimeZone.ordinal() == ((DateTimeEdit)control).getTimeZoneTransType()))
      {
        String relateOrg = ((DateTimeProp)((DateTimeEdit)control).getProperty()).getRelateOrg();
        if (StringUtils.isNotBlank(relateOrg)) {
          DynamicObject ctrlObj = (DynamicObject)this.model.getValue(relateOrg);
          // If the related organization value is null, or it has no time zone, an empty map is
          // still stored under relateOrg. Fields sharing the same relateOrg overwrite each other's
          // entry.
          InteTimeZone timeZone = ctrlObj != null ? InteTimeZone.getOrgTimeZone((Long)ctrlObj.getPkValue()) : null;
          Map<String, Object> info = new HashMap<>();
          if (timeZone != null) {
            info.put("timezone", timeZone.getTimeZoneDesc());
            // "today" is the current service time formatted in the organization's time zone.
            info.put("today", timeZone.format(new TimeService().now()));
          }
          timezoneInfo.put(relateOrg, info);
        }
      }
    }
    if (timezoneInfo.size() > 0)
      getViewProxy().setTimeZones(timezoneInfo);
  }

  public void updateViewState()
  {
  }

  public void updateView(String key) {
    EntityTraceSpan span = EntityTracer.create("formview", "FormDataBinder.updateView");
    Throwable e = null;
    try {
      span.addTag("key", key);
      Control control = this.view.getControl(key);
      DynamicObject dataEntity = this.model.getDataEntity();
      if (dataEntity == null) {
        throw new RuntimeException();
      }
      // An unknown key binds nothing and raises no error.
      if (control != null) {
        control.bindData(new BindingContext(dataEntity));
        // After a grid is rebound, its entry state is cleared.
        if ((control instanceof AbstractGrid))
          ((AbstractGrid)control).clearEntryState();
      }
    }
    catch (Throwable e1)
    {
      e = e1; throw e1;
    }
    finally
    {
      if (span != null) if (e != null) try { span.close(); } catch (Throwable e1) { e.addSuppressed(e1); } else span.close();
    }
  }

  public void updateView(String key, int row)
  {
    EntityTraceSpan span = EntityTracer.create("formview", "FormDataBinder.updateView");
    Throwable e = null;
    try {
      span.addTag("key", key);
      span.addTag("row", String.valueOf(row));
      Control control = this.view.getControl(key);
      DynamicObject dataEntity = this.model.getDataEntity();
      if (dataEntity == null) {
        throw new RuntimeException();
      }
      if (control != null)
        if ((control instanceof FieldEdit)) {
          IDataEntityType parent = ((FieldEdit)control).getProperty().getParent();
          if ((parent instanceof EntryType)) {
            BindingContext bindingContext = new BindingContext(this.model.getEntryRowEntity(parent.getName(), row), row);

            bindingContext.setCallByUpdateView(true);
            control.bindData(bindingContext);
          }
        }
        else {
          control.bindData(new BindingContext(dataEntity, row));
        }
    } catch (Throwable e1)
    {
      e = e1; throw e1;
    }
    finally {
      if (span != null) if (e != null) try { span.close(); } catch (Throwable e1) { e.addSuppressed(e1); } else span.close(); 
    }
  }

  public void updateView(String key, int row, int parentRow)
  {
    EntityTraceSpan span = EntityTracer.create("formview", "FormDataBinder.updateView");
    Throwable e = null;
    try {
      span.addTag("key", key);
      span.addTag("row", String.valueOf(row));
      span.addTag("parentRow", String.valueOf(parentRow));
      Control control = this.view.getControl(key);
      DynamicObject dataEntity = this.model.getDataEntity();
      if (dataEntity == null) {
        throw new RuntimeException();
      }
      if (control != null) {
        if ((control instanceof FieldEdit)) {
          IDataEntityType parent = ((FieldEdit)control).getProperty().getParent();
          if ((parent instanceof EntryType)) {
            // Sub-entry rows are only bound when they belong to the parent entry's current row
            if (parentRow != -1)
            {
              // The check applies only when the field's entry is itself nested in an entry. For
              // example, if the parent entry's current row is 2 and parentRow is 3, the method
              // returns without binding, and the finally block still closes the span.
              if ((parent.getParent() instanceof EntryType)) {
                int parentCurrRow = this.model.getEntryCurrentRowIndex(parent.getParent().getName());
                if (parentRow != parentCurrRow) {
                  return;
                }
              }
            }
            // The row entity is resolved through both the sub-entry row and the parent row, which
            // identifies one sub-row among the parent's rows.
            control.bindData(new BindingContext(this.model.getEntryRowEntity(parent.getName(), row, parentRow), row));
          }

        }
        else
        {
          control.bindData(new BindingContext(dataEntity, row));
        }
      }
    } catch (Throwable e1)
    {
      e = e1; throw e1;
    }
    finally {
      if (span != null) if (e != null) try { span.close(); } catch (Throwable e1) { e.addSuppressed(e1); } else span.close(); 
    }
  }

  public void changedPage(String entryKey, String cmdKey) {
  }

  public void bindInitiData() {
  }

  public IFormView getView() {
    return this.view;
  }
}
