/*
 * Keeps a form's controls in step with its data model and fires the form rules when the model
 * changes. Each model event is first mapped to the controls it affects. getEdits, getChildEdits
 * and getDelegateOrgs look these up through the view and through a binder map that is loaded once
 * from the form metadata cache. A property change rebinds the field edits, updates dependent child
 * fields, delegate organisations and number or time-zone formats, then raises the rules and
 * refreshes the grid totals. Row add, delete and move events choose between small row-level client
 * commands and a full grid refresh, depending on paging state kept in each grid's GridState.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BinderMap;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeSubEntryGrid;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.QtyEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.UnitConvertHelper;
import kd.bos.util.CollectionUtils;

/**
 * 模型改变的事件监听器
 */
class DataModelChangeListener implements IDataModelListener, IDataModelChangeListener {
    private static final Log log = LogFactory.getLog(DataModelChangeListener.class);
    /**
     * The owning view, which supplies every control, the data model, the rule container and the
     * client proxy used below.
     */
    private IFormView view;
    /**
     * Copied from the form config in the constructor. While false, binderMap is never loaded and
     * the lookups fall back to the view's own control keys only.
     */
    private boolean hasBinderMap;
    /**
     * Loaded lazily by the first lookup method that runs, then reused by all three lookups. It
     * stays null when hasBinderMap is false or the cache returns nothing.
     */
    private BinderMap binderMap;

    public DataModelChangeListener(IFormView view) {
        this.view = view;
        // The flag is read once here, so changes to the form config after construction are not
        // seen by this listener.
        this.setHasBinderMap(view.getFormShowParameter().getFormConfig().isHasBinderMap());
    }

    public boolean isHasBinderMap() {
        return this.hasBinderMap;
    }

    private void setHasBinderMap(boolean hasBinderMap) {
        this.hasBinderMap = hasBinderMap;
    }

    private IClientViewProxy getViewProxy() {
        // Every client-side command in this class goes through this proxy: appending, inserting or
        // deleting rows, moving rows, pushing formats and time zones, and queued actions.
        return this.view.getService(IClientViewProxy.class);
    }

    public void afterCreateNewData(EventObject e) {
        // A new record is treated as one added item: the whole header entity is passed to the
        // rules as row 0.
        IDataModel model = this.view.getService(IDataModel.class);
        this.raiseItemAdded(model);
    }

    public void afterImportData(ImportDataEventArgs e) {
        IDataModel model = this.view.getService(IDataModel.class);
        // Only imported data that did not come from the database counts as newly added. Records
        // loaded from storage do not raise item-added rules again.
        if (!model.getDataEntity().getDataEntityState().getFromDatabase()) {
            this.raiseItemAdded(model);
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty prop = e.getProperty();
        // Controls bound directly to the changed property, matched by name and through the binder
        // map.
        List<FieldEdit> edits = this.getEdits(prop.getName());
        // Child fields are only refreshed when the property itself has at least one control.
        // Delegate orgs, rules and summaries below still run when it has none.
        if (0 < edits.size()) {
            this.bindEditData(prop, e.getChangeSet(), edits);
            this.updateChildren(prop, e.getChangeSet());
        }

        if (prop instanceof OrgProp) {
            // An organisation change may push default values into the org fields that delegate to
            // it.
            updateDelegate(prop, e.getChangeSet());
        }

        FormRuleContainer ruleContainer = (FormRuleContainer)this.view.getService(RuleContainer.class);
        // The rules run after the controls have been rebound. The change set array is passed on as
        // a list.
        ruleContainer.raiseDataChanged(e.getProperty(), Arrays.asList(e.getChangeSet()), new FormRuleExecuteContext(this.view));
        // Set when a currency or unit field sits in the header (blank entry key). That triggers a
        // summary of every entry grid below instead of a single one.
        boolean all = false;
        for (FieldEdit f : edits) {
            // Decimal fields only refresh the floating bottom total of their own column. Header
            // decimals have no grid and are skipped.
            if (f.getProperty() instanceof DecimalProp) {
                String entryKey = f.getEntryKey();
                if (StringUtils.isBlank(entryKey)) {
                    continue;
                }
                EntryGrid entryGrid = null;
                // The grid is looked up by the edit's entry control key first and by its entry key
                // as a fallback. Fields with no grid are skipped.
                if (StringUtils.isNotBlank(f.getEntryControlKey())) {
                    entryGrid = f.getView().getControl(f.getEntryControlKey());
                }

                if (null == entryGrid) {
                    entryGrid = f.getView().getControl(entryKey);
                }

                if (null == entryGrid) {
                    continue;
                }
                entryGrid.setAmountTotalFloatButtomData(f.getKey());
            } else if (f.getProperty() instanceof CurrencyProp || f.getProperty() instanceof UnitProp) {
                String entryKey = f.getEntryKey();
                if (StringUtils.isBlank(entryKey)) {
                    // The first header currency or unit field ends the loop, since every grid is
                    // summarised afterwards anyway.
                    all = true;
                    break;
                }
                EntryGrid entryGrid = null;
                if (StringUtils.isNotBlank(f.getEntryControlKey())) {
                    entryGrid = f.getView().getControl(f.getEntryControlKey());
                }

                if (null == entryGrid) {
                    entryGrid = f.getView().getControl(entryKey);
                }

                if (null == entryGrid) {
                    continue;
                }
                // An entry-level currency or unit change re-totals its grid and every sub-entry
                // grid listed under it that has a control in the view.
                entryGrid.summary();
                if (entryGrid.getSubEntryGrids() == null) {
                    continue;
                }
                for (String subKey : entryGrid.getSubEntryGrids()) {
                    if (this.view.getControl(subKey) == null) {
                        continue;
                    }
                    EntryGrid subGrid = this.view.getControl(subKey);
                    subGrid.summary();
                }
            }
        }

        if (all) {
            // Only entities that are EntryType and whose key also names an EntryGrid control are
            // summarised. Other entity kinds and keys without a grid are ignored.
            Map<String, EntityType> entities = this.view.getModel().getDataEntityType().getAllEntities();
            if (entities == null || entities.size() == 0) {
                return;
            }

            entities.keySet().forEach(p -> {
                if (entities.get(p) instanceof EntryType && this.view.getControl(p) instanceof EntryGrid) {
                    ((EntryGrid)this.view.getControl(p)).summary();
                }

            });
        }

    }

    /**
     * Child fields come from the binder map key "<name>.child". How they are refreshed depends on
     * the property type: currency, unit and org get formats plus rebinding; item class types,
     * materials and other base data each have their own branch.
     */
    private void updateChildren(IDataEntityProperty prop, ChangeData[] changeDatas) {
        List<FieldEdit> edits = this.getChildEdits(prop.getName());
        if (edits.isEmpty()) {
            return;
        }
        if (prop instanceof CurrencyProp || prop instanceof UnitProp || prop instanceof OrgProp) {

            // BasedataPropEdit children are only rebound. DateTimeEdit children have no continue,
            // so they are both rebound and reformatted. Every other child is only reformatted.
            List<FieldEdit> propEdits = new ArrayList<>();
            List<FieldEdit> controlEdits = new ArrayList<>();
            for (FieldEdit f : edits) {
                if (f instanceof BasedataPropEdit) {
                    propEdits.add(f);
                    continue;
                }
                if (f instanceof DateTimeEdit) {
                    propEdits.add(f);
                }
                controlEdits.add(f);
            }

            // 当单位控件值改变时，根据是否启用单位联动，来处理控件的联动转换
            if (prop instanceof UnitProp && ((UnitProp) prop).isFollowUnitToChange()) {
                // Only the first change is converted. Both the old and the new unit must be set;
                // when the unit is cleared or set for the first time, quantities are left as they
                // are. The primary keys are cast to Long.
                ChangeData changeData = changeDatas[0];
                if (changeData.getNewValue() != null && changeData.getOldValue() != null) {
                    Long newUnitPkid = (Long) ((DynamicObject) changeData.getNewValue()).getPkValue();
                    Long oldUnitPkId = (Long) ((DynamicObject) changeData.getOldValue()).getPkValue();
                    StringBuilder errMsg = new StringBuilder();
                    // Quantity conversion failures are written into errMsg rather than thrown, and
                    // are shown to the user as one notification.
                    UnitConvertHelper.convertQtyByNewUnit(view.getModel(), (UnitProp) prop, newUnitPkid, oldUnitPkId, changeData.getRowIndex(), errMsg);
                    if (errMsg.length() > 0) {
                        view.showErrorNotification(errMsg.toString());
                    }
                }
            }

            // Formats are computed and sent before the rebinding, so the rebound values are shown
            // with the new precision.
            this.updateFmt(prop, changeDatas, controlEdits);
            this.bindEditData(prop, changeDatas, propEdits);

        } else if (prop instanceof ItemClassTypeProp) {
            this.updateItemClass((ItemClassTypeProp)prop, changeDatas, edits);
        } else if (prop instanceof MaterielProp && FmtInfoUtils.applyMaterialPrecision(this.view.getModel())) {
            // With material precision on, a material change reaches quantity fields two levels
            // down: each child UnitEdit's own QtyEdit children are collected for the format
            // refresh. The direct children get formats and are rebound.
            List<FieldEdit> fmtEdits = new ArrayList<>();
            for (FieldEdit fieldEdit : edits) {
                if (fieldEdit instanceof UnitEdit) {
                    List<FieldEdit> unitChilds = this.getChildEdits(fieldEdit.getFieldKey());
                    for (Control control : unitChilds) {
                        if (control instanceof QtyEdit) {
                            fmtEdits.add((FieldEdit) control);
                        }
                    }
                }
            }
            this.setFmtInfo(prop, changeDatas, edits);
            this.sendUpdateFmtAction(prop, changeDatas, fmtEdits);
            this.bindEditData(prop, changeDatas, edits);
        } else if (prop instanceof BasedataProp && CollectionUtils.isNotEmpty(edits)) {

            // The edits list is known to be non-empty here because of the early return above, so
            // every base data property other than the types already handled lands in this branch.
            this.setFmtInfo(prop, changeDatas, edits);
            this.bindEditData(prop, changeDatas, edits);

        } else {
            // Any other property type only rebinds its child fields.
            this.bindEditData(prop, changeDatas, edits);
        }

    }

    private void updateDelegate(IDataEntityProperty prop, ChangeData[] changeDatas) {
        // Delegate org fields are read from the binder map key "<name>.delegate". Their properties
        // are cast to OrgProp below.
        List<FieldEdit> edits = this.getDelegateOrgs(prop.getName());
        if (edits.isEmpty()) {
            return;
        }
        int currentParentRowIndex = -1;
        // For a property inside a sub-entry, only changes under the parent row selected in the
        // entry are applied. -1 means no filter.
        if (prop.getParent() instanceof SubEntryType) {
            currentParentRowIndex = this.view.getModel().getEntryCurrentRowIndex(prop.getParent().getParent().getName());
        }

        for (ChangeData o : changeDatas) {
            if (currentParentRowIndex < 0 || currentParentRowIndex == o.getParentRowIndex()) {

                // Without an IDefValueProvider on the model no default is written. A null default
                // also leaves the target untouched.
                IDefValueProvider defValueProvider = view.getModel().getService(IDefValueProvider.class);

                for (int i = 0; i < edits.size(); i++) {
                    if (defValueProvider != null) {
                        OrgProp po = (OrgProp) edits.get(i).getProperty();

                        Object defOrgValue = defValueProvider.getOrgDefValue(view.getModel(), po, o);

                        // 设置默认组织
                        if (defOrgValue != null) {
                            // The write target depends on where the changed org and the delegate
                            // field live. When both share a level, the same row is set; a header
                            // or entry change fills every row of the delegate's entry or
                            // sub-entry.
                            if (po.getParent() instanceof SubEntryType && prop.getParent() instanceof SubEntryType) {
                                view.getModel().setValue(edits.get(i).getKey(), defOrgValue, o.getRowIndex(), o.getParentRowIndex());

                            } else if (po.getParent() instanceof SubEntryType && prop.getParent() instanceof EntryType) {
                                // Every row of the delegate's sub-entry receives the default,
                                // passed with the change's parent row index.
                                int count = view.getModel().getEntryRowCount(po.getParent().getName());
                                for (int index = 0; index < count; index++) {
                                    view.getModel().setValue(edits.get(i).getKey(), defOrgValue, index, o.getParentRowIndex());
                                }
                            } else if (po.getParent() instanceof EntryType && prop.getParent() instanceof EntryType) {
                                view.getModel().setValue(edits.get(i).getKey(), defOrgValue, o.getRowIndex(), o.getParentRowIndex());
                            } else if (po.getParent() instanceof EntryType && prop.getParent() instanceof EntityType) {
                                int count = view.getModel().getEntryRowCount(po.getParent().getName());
                                for (int index = 0; index < count; index++) {
                                    view.getModel().setValue(edits.get(i).getKey(), defOrgValue, index, o.getParentRowIndex());
                                }
                            } else if (po.getParent() instanceof EntityType && prop.getParent() instanceof EntityType) {
                                // Header to header is written by property name without row
                                // indexes. Combinations not listed, such as a header delegate of
                                // an entry org, write nothing.
                                view.getModel().setValue(po.getName(), defOrgValue);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Rebinds the fields that depend on an item class type. How many rows are rebound depends on
     * whether the property sits in the header, an entry or a sub-entry.
     */
    private void updateItemClass(ItemClassTypeProp prop, ChangeData[] changeData, List<FieldEdit> edits) {
        if (prop.getParent() instanceof MainEntityType) {
            for (FieldEdit edit : edits) {
                // Header fields are rebound once per change. Entry fields of a header item class
                // are rebound on every row of their entry, because the header value applies to all
                // of them.
                if (StringUtils.isBlank(edit.getEntryKey())) {
                    for (ChangeData o : changeData) {
                        BindingContext bctx = new BindingContext(o.getDataEntity());
                        edit.bindData(bctx);
                    }
                } else {
                    DynamicObjectCollection rows = this.view.getModel().getEntryEntity(edit.getEntryKey());

                    for(int rowIndex = 0; rowIndex < rows.size(); ++rowIndex) {
                        BindingContext bctx = new BindingContext(rows.get(rowIndex), rowIndex);
                        edit.bindData(bctx);
                    }
                }
            }
        } else if (prop.getParent() instanceof SubEntryType) {
            int currentParentRowIndex = this.view.getModel().getEntryCurrentRowIndex(prop.getParent().getParent().getName());
            for (ChangeData o : changeData) {
                // A sub-entry item class only affects rows under the currently selected parent
                // row. Every dependent edit is bound at the changed row.
                if (currentParentRowIndex < 0 || currentParentRowIndex == o.getParentRowIndex()) {
                    BindingContext bctx = new BindingContext(o.getDataEntity(), o.getRowIndex());
                    for(int i = 0; i < edits.size(); ++i) {
                        FieldEdit edit = edits.get(i);
                        edit.bindData(bctx);
                    }
                }
            }
        } else if (prop.getParent() instanceof EntryType) {
            for (FieldEdit edit : edits) {
                // Fields in the same entry are rebound only at the changed rows.
                if (StringUtils.equals(prop.getParent().getName(), edit.getEntryKey())) {
                    for (ChangeData o : changeData) {
                        BindingContext bctx = new BindingContext(o.getDataEntity(), o.getRowIndex());
                        edit.bindData(bctx);
                    }
                } else if (prop.getParent().getProperties().containsKey(edit.getEntryKey())) {
                    int currentParentRowIndex = this.view.getModel().getEntryCurrentRowIndex(prop.getParent().getName());
                    for (ChangeData o : changeData) {
                        if (currentParentRowIndex == o.getRowIndex()) {
                            DynamicObjectCollection subEntryRows = o.getDataEntity().getDynamicObjectCollection(edit.getEntryKey());

                            for(int rowIndex = 0; rowIndex < subEntryRows.size(); ++rowIndex) {
                                BindingContext bctx = new BindingContext(subEntryRows.get(rowIndex), rowIndex);
                                edit.bindData(bctx);
                            }
                        }
                    }
                }
            }
        }

    }

    private void updateFmt(IDataEntityProperty prop, ChangeData[] changeDatas, List<FieldEdit> edits) {
        // The format is computed first so the refresh sent next carries the new values.
        this.setFmtInfo(prop, changeDatas, edits);
        this.sendUpdateFmtAction(prop, changeDatas, edits);
    }

    private void sendUpdateFmtAction(IDataEntityProperty prop, ChangeData[] changeDatas, List<FieldEdit> edits) {
        for (ChangeData o : changeDatas) {
            // Built anew for each change, so every changed row gets its own cell refresh. For two
            // changes in rows 1 and 3 of entry "e", each with fields a and b, updateCellFmt is
            // called twice with [a, b]: once for row 1 and once for row 3.
            Map<String, List<String>> gridFmtMapping = new HashMap<>();

            for (FieldEdit edit : edits) {
                if (edit.getEntryKey() != null) {
                    // A field in the same entry as the property only needs its cell at the changed
                    // row refreshed. A field in another entry has its whole column reformatted.
                    if (prop.getParent().getName().equals(edit.getEntryKey())) {
                        List<String> fields = gridFmtMapping.get(edit.getEntryKey());
                        if (fields == null) {
                            gridFmtMapping.put(edit.getEntryKey(), fields = new ArrayList<>());
                        }

                        fields.add(edit.getFieldKey());
                    } else {
                        List<EntryGrid> grids = this.getEdits(edit.getEntryKey());
                        for (EntryGrid grid : grids) {
                            grid.updateColFmt(edit.getFieldKey());
                        }
                    }
                } else {
                    // Header fields (null entry key) get a queued "updateFmt" client action
                    // addressed by control key.
                    this.getViewProxy().addAction("updateFmt", edit.getKey());
                }
            }

            for (Map.Entry<String, List<String>> entry : gridFmtMapping.entrySet()) {
                List<EntryGrid> grids = this.getEdits(entry.getKey());
                for (EntryGrid grid : grids) {
                    grid.updateCellFmt(entry.getValue(), o.getRowIndex());
                }
            }
        }

    }

    private void bindEditData(IDataEntityProperty prop, ChangeData[] changeDatas, List<FieldEdit> edits) {
        // -1 disables the parent-row filter. It only becomes a real row index when the property
        // lives in a sub-entry.
        int currentParentRowIndex = -1;
        if (prop.getParent() instanceof SubEntryType) {
            currentParentRowIndex = this.view.getModel().getEntryCurrentRowIndex(prop.getParent().getParent().getName());
        }

        for (ChangeData o : changeDatas) {
            // Changes under a parent row other than the one selected in the entry are skipped.
            if (currentParentRowIndex < 0 || currentParentRowIndex == o.getParentRowIndex()) {
                for(int i = 0; i < edits.size(); ++i) {
                    FieldEdit edit = edits.get(i);
                    this.bindEditData(prop, edit, o);
                }
            }
        }
    }

    /**
     * Picks the rows to rebind for one edit: the changed row for header fields and for fields in
     * the property's own entry, or every row of the edit's own entry otherwise.
     */
    private void bindEditData(IDataEntityProperty prop, FieldEdit edit, ChangeData o) {
        if (StringUtils.isNotBlank(edit.getEntryKey())) {
            // Same entry: bind exactly the changed row, keeping its parent row index for
            // sub-entries.
            if (prop.getParent().getName().equals(edit.getEntryKey())) {
                edit.bindData(new BindingContext(o.getDataEntity(), o.getRowIndex(), o.getParentRowIndex()));
            } else {
                IDataEntityType parent = edit.getProperty().getParent();
                // The edit's container must itself be nested (an entry or sub-entry); otherwise
                // nothing is rebound.
                if (parent.getParent() == null) {
                    return;
                }

                // The property lives in the entry that owns the edit's container, for example an
                // entry field feeding a sub-entry field. All rows the model currently returns for
                // that container are rebound with indexes counted from 0.
                if (prop.getParent().getName().equals(parent.getParent().getName())) {
                    DynamicObjectCollection rows = this.view.getModel().getEntryEntity(parent.getName());
                    int i = 0;

                    for (DynamicObject row : rows) {
                        edit.bindData(new BindingContext(row, i++));
                    }
                } else {
                    DynamicObjectCollection subEntryRows = this.view.getModel().getEntryEntity(parent.getName());
                    // When the model returns no collection for the container, nothing is rebound.
                    if (subEntryRows == null) {
                        return;
                    }
                    int j = 0;

                    for (DynamicObject subEntryRow : subEntryRows) {
                        edit.bindData(new BindingContext(subEntryRow, j++));
                    }
                }
            }
        } else {
            // Header fields are bound with the changed entity and its row index.
            edit.bindData(new BindingContext(o.getDataEntity(), o.getRowIndex()));
        }

    }

    private void setFmtInfo(IDataEntityProperty prop, ChangeData[] changeDatas, List<FieldEdit> edits) {
        Map<String, List<FieldEdit>> entryFields = new HashMap<>();
        // 只处理数值、日期时间（不含日期）、单位和基础资料属性字段，按分录分组
        for (FieldEdit edit : edits) {
            // Only DecimalEdit, DateTimeEdit that is not a DateEdit, UnitEdit and BasedataPropEdit
            // pass. The surviving edits are grouped by entry key, and header fields fall under the
            // null key of the HashMap.
            if (!(edit instanceof DecimalEdit)
                    && (!(edit instanceof DateTimeEdit) || edit instanceof DateEdit)
                    && !(edit instanceof UnitEdit) && !(edit instanceof BasedataPropEdit)) {
                continue;
            }

            if (entryFields.get(edit.getEntryKey()) == null) {
                List<FieldEdit> list = new ArrayList<>();
                list.add(edit);
                entryFields.put(edit.getEntryKey(), list);
            } else {
                entryFields.get(edit.getEntryKey()).add(edit);
            }
        }

        for (Map.Entry<String, List<FieldEdit>> entry : entryFields.entrySet()) {
            // The header group uses only the last change's new value. These branches send formats
            // keyed by the changed property's name, not by the edit's key.
            if (entry.getKey() == null) {
                DynamicObject object = (DynamicObject)changeDatas[changeDatas.length - 1].getNewValue();
                // For a material change, each header unit field gets a format built from the unit
                // currently on the entity and the new material. Non-unit header fields in the
                // group are skipped.
                if (prop instanceof MaterielProp) {
                    for (FieldEdit edit : entry.getValue()) {
                        String unitKey = edit.getFieldKey();
                        DynamicObject unitObj = changeDatas[changeDatas.length - 1].getDataEntity().getDynamicObject(unitKey);
                        if (edit.getProperty() instanceof UnitProp) {
                            this.getViewProxy().setNumFmtInfo(unitKey, FmtInfoUtils.getUnitFmt((UnitProp)edit.getProperty(), unitObj, object));
                        }
                    }
                    continue;
                } else if (prop instanceof CurrencyProp) {
                    // The currency object is passed on unchanged, including when the currency was
                    // cleared.
                    this.getViewProxy().setNumFmtInfo(prop.getName(), FmtInfoUtils.getCurrencyFmt(object));
                    continue;
                } else if (object != null) {
                    // A unit format also takes the material named by getMaterielField, read from
                    // the same entity, when one is configured. An org sends its time zone. Any
                    // other base data with a value sends nothing here.
                    if (prop instanceof UnitProp) {
                        DynamicObject materielObj = null;
                        String materielKey = ((UnitProp)prop).getMaterielField();
                        if (StringUtils.isNotBlank(materielKey)) {
                            materielObj = changeDatas[changeDatas.length - 1].getDataEntity().getDynamicObject(materielKey);
                        }

                        this.getViewProxy().setNumFmtInfo(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp)prop, object, materielObj));
                    } else if (prop instanceof OrgProp) {
                        this.getViewProxy().setTimeZone(prop.getName(), FmtInfoUtils.getTimeZone(object));
                    }
                    continue;
                } else if (prop instanceof OrgProp) {
                    // A cleared org resets the time zone to an empty map, and a cleared unit sends
                    // a null format. Anything else that was cleared sends an empty format map.
                    this.getViewProxy().setTimeZone(prop.getName(), new HashMap<>());
                    continue;
                } else if (prop instanceof UnitProp) {
                    this.getViewProxy().setNumFmtInfo(prop.getName(), null);
                    continue;
                } else {
                    this.getViewProxy().setNumFmtInfo(prop.getName(), new HashMap<>());
                    continue;
                }
            }

            // distinct() drops grids listed twice by getEdits. A grid bound to the material's own
            // entry is formatted at the changed row; other grids get row -1.
            if (prop instanceof MaterielProp) {
                for (FieldEdit fieldEdit : entry.getValue()) {
                    List<EntryGrid> grids = this.getEdits(fieldEdit.getEntryKey());

                    grids = grids.stream().distinct().collect(Collectors.toList());
                    for (ChangeData changeData : changeDatas) {
                        for (EntryGrid grid : grids) {
                            if (prop.getParent() == null) {
                                continue;
                            }
                            if (StringUtils.equals(grid.getKey(), prop.getParent().getName())) {
                                grid.setUnitRowFmtInfo((MaterielProp) prop, changeData.getRowIndex());
                            } else {
                                grid.setUnitRowFmtInfo((MaterielProp) prop, -1);
                            }
                        }
                    }
                }
                continue;
            }
            List<EntryGrid> grids = this.getEdits(entry.getKey());
            // Row-level formats are used for units when material precision applies, and for base
            // data other than currency. Everything else sets the format on the whole column.
            boolean updateRowFmt = false;
            if (prop instanceof UnitProp) {
                if (FmtInfoUtils.applyMaterialPrecision(this.view.getModel())) {
                    updateRowFmt = true;
                }
            } else if (!(prop instanceof CurrencyProp) && prop instanceof BasedataProp) {
                updateRowFmt = true;
            }

            for (ChangeData o : changeDatas) {
                for (EntryGrid grid : grids) {
                    if (updateRowFmt) {
                        grid.setRowFmtInfo(prop, (DynamicObject)o.getNewValue(), o.getRowIndex());
                        // An org that takes the row path also gets a column-level format set.
                        if (prop instanceof OrgProp) {
                            grid.setFmtInfo(prop, (DynamicObject)o.getNewValue());
                        }
                        continue;
                    }
                    grid.setFmtInfo(prop, (DynamicObject)o.getNewValue());
                }
            }
        }
    }

    /**
     * Decides whether a paged grid must be fully refreshed (true) or can take an incremental row
     * command (false). Page state on the grid is changed as a side effect. rowIndex is a model row
     * index; delRows is null for added rows.
     */
    private boolean isNeedUpdateView(EntryGrid grid, int rowIndex, int[] delRows) {
        IDataModel model = this.view.getService(IDataModel.class);
        int rowCount = model.getFilterEntryRowCount(grid.getEntryKey());
        int forceSplitRows = model.getEntryPageInfo(grid.getEntryKey()).getPageSize();
        if (!grid.isNeedPaged()) {
            return false;
        } else {
            // A page size of 0 is filled from the grid's page rows and, if that is also 0, from
            // the model's entry page size. This ensures the divisions below never divide by zero.
            AbstractGrid.GridState entryState = grid.getEntryState();
            if (entryState.getPageRows() == 0 && grid.getPageRow() != 0) {
                entryState.setPageRows(grid.getPageRow());
            } else if (entryState.getPageRows() == 0 && grid.getPageRow() == 0) {
                entryState.setPageRows(forceSplitRows);
            }

            if (rowCount <= entryState.getPageRows()) {
                // Everything fits on one page: a grid left on a later page is moved back to page 1
                // and redrawn.
                if (entryState.getCurrentPageIndex() > 1) {
                    entryState.setCurrentPageIndex(1);
                    return true;
                } else {
                    if (delRows != null) {
                        int delRowCount = delRows.length;
                        // After a delete, the rows before the delete may have spanned several
                        // pages. With 20 rows per page, 18 remaining rows and 3 deleted, 21 > 20,
                        // so the grid is redrawn.
                        if (delRowCount + rowCount > entryState.getPageRows()) {
                            return true;
                        }

                        for (FieldEdit fieldEdit : grid.getFieldEdits()) {
                            // A grid holding any desensitized field is redrawn after a delete
                            // rather than patched row by row.
                            if (fieldEdit.isDesensitizeField()) {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            } else {
                // Ceiling division: 45 rows at 20 per page gives 2 + 1 = 3 pages. A current page
                // past the end is clamped to the last page, or to page 1 when there are no rows.
                int pageCount = rowCount / entryState.getPageRows() + (rowCount % entryState.getPageRows() > 0 ? 1 : 0);
                if (entryState.getCurrentPageIndex() > pageCount) {
                    entryState.setCurrentPageIndex(pageCount == 0 ? 1 : pageCount);
                    return true;
                } else {
                    List<Integer> objects = new ArrayList<>(1);
                    objects.add(rowIndex);
                    // The row is turned into its position among the filtered rows. -1 means the
                    // row is not visible under the current filter.
                    List<Integer> filterIndex = model.getFilterIndexByRowKeys(grid.getKey(), objects);
                    if (CollectionUtils.isNotEmpty(filterIndex)) {
                        rowIndex = filterIndex.get(0);
                    } else {
                        rowIndex = -1;
                    }

                    // No redraw when the user is already on a last page that is not full and the
                    // row falls on it. With 45 rows, 20 per page, page 3 and row 42: 40 ≤ 42 < 60
                    // and 45 ≠ 60, so the result is false.
                    if (entryState.getCurrentPageIndex() == pageCount && rowIndex >= (pageCount - 1) * entryState.getPageRows() && rowIndex < pageCount * entryState.getPageRows() && rowCount != pageCount * entryState.getPageRows()) {
                        return false;
                    } else if (grid instanceof CardEntry && this.view instanceof IMobileView) {
                        return false;
                    } else {
                        // Jumps to the page that holds the row: row 42 gives 43/20 = 2 plus 1 =
                        // page 3. Row -1 gives 0, which is stored as 1. One more page is added
                        // when the next row starts a paged query.
                        int currPageIndex = (rowIndex + 1) / entryState.getPageRows() + ((rowIndex + 1) % entryState.getPageRows() > 0 ? 1 : 0);
                        if (this.isFirstRowInEntryData(grid.getEntryKey(), rowIndex + 1)) {
                            ++currPageIndex;
                        }

                        entryState.setCurrentPageIndex(currPageIndex == 0 ? 1 : currPageIndex);
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Either redraws the whole grid or applies the incremental client command carried by the
     * consumer.
     */
    private void dataRowChange(EntryGrid grid, boolean isNeedUpdateView, Consumer<EntryGrid> consumer) {
        if (isNeedUpdateView) {
            this.view.updateView(grid.getKey());
        } else {
            consumer.accept(grid);
        }

    }

    public void afterAddRow(AfterAddRowEventArgs e) {
        EntryProp prop = e.getEntryProp();
        List<EntryGrid> grids = this.getEdits(prop.getName());
        // Keys of grid, property class and base data number already formatted. Adding ten rows
        // with the same currency pushes that currency's format to each grid once.
        Set<String> ctlNumber = new HashSet<>();
        Set<String> needUpdateViewGridKeys = new HashSet<>(4);
        for (RowDataEntity rowObj : e.getRowDataEntities()) {
            BindingContext bindCtx = new BindingContext(rowObj.getDataEntity().getDataEntityType(), rowObj.getDataEntity(), rowObj.getRowIndex());
            Consumer<EntryGrid> consumer = (targetGrid) -> {
                List<Object> rowValues = targetGrid.getRowBindValue(bindCtx);
                // An insert row of -1 appends at the end. Any other value inserts at that
                // position, before or after it according to isInsertBehind.
                if (e.getInsertRow() == -1) {
                    this.getViewProxy().appendRow(targetGrid.getKey(), rowValues);
                } else {
                    this.getViewProxy().insertRow(targetGrid.getKey(), e.getInsertRow(), rowValues, e.isInsertBehind());
                }

            };
            for (EntryGrid grid : grids) {
                // Grids with cell updates stopped get neither formats, row commands nor summaries.
                if (!grid.isStopUpdateCell()) {
                    for (IDataEntityProperty entryproperty : prop.getItemType().getProperties()) {
                        if (entryproperty instanceof CurrencyProp || entryproperty instanceof UnitProp) {
                            DynamicObject o = (DynamicObject)entryproperty.getValueFast(rowObj.getDataEntity());
                            if (o != null) {
                                String key = grid.getKey() + "." + entryproperty.getClass().getName() + "." + o.get("number");
                                if (ctlNumber.add(key)) {
                                    grid.setNumFmtInfo(entryproperty, o);
                                }
                            }
                        }
                    }

                    boolean needUpdateView = this.isNeedUpdateView(grid, rowObj.getRowIndex(), null);
                    // Grids that need a redraw are collected and redrawn once after all rows. This
                    // avoids one updateView per added row and skips the incremental append for
                    // that row.
                    if (needUpdateView) {
                        needUpdateViewGridKeys.add(grid.getKey());
                    } else {
                        this.dataRowChange(grid, needUpdateView, consumer);
                    }

                    grid.summary(true);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(needUpdateViewGridKeys)) {
            for (String gridKey : needUpdateViewGridKeys) {
                this.view.updateView(gridKey);
            }
        }

        FormRuleContainer ruleContainer = (FormRuleContainer)this.view.getService(RuleContainer.class);
        List<RowDataEntity> rowEntities = Arrays.asList(e.getRowDataEntities());
        FormRuleExecuteContext ctx = new FormRuleExecuteContext(this.view);
        // Item-added and then initialized rules run for all new rows together, on the entry's item
        // type.
        ruleContainer.raiseItemAdded(prop.getItemType(), rowEntities, ctx);
        ruleContainer.raiseInitialized(prop.getItemType(), rowEntities, ctx);
    }

    public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
        List<EntryGrid> grids = this.getEdits(e.getEntryProp().getName());
        for (EntryGrid grid : grids) {
            // Deleting a whole entry always redraws every grid bound to it.
            this.view.updateView(grid.getKey());
        }

    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        List<EntryGrid> grids = this.getEdits(e.getEntryProp().getName());
        Consumer<EntryGrid> consumer = (targetGrid) -> {
            // The client is sent the deleted indexes together with the entry's row count after the
            // delete.
            this.getViewProxy().deleteRows(targetGrid.getKey(), e.getRowIndexs(), targetGrid.getModel().getEntryRowCount(targetGrid.getEntryKey()));
        };

        for (EntryGrid grid : grids) {
            if (grid.isStopUpdateCell() || e.getRowIndexs().length == 0) {
                continue;
            }

            // The anchor row is the row before the first deleted one, or the row before the
            // previous row key when that key is 0 or more. Deleting rows [5, 6] with previous key
            // -2 anchors at row 4.
            int rowIndex = e.getRowIndexs()[0] - 1;
            if (e.getPreviousRowKey() > -1) {
                rowIndex = e.getPreviousRowKey() - 1;
            }

            boolean isNeededUpdateView = this.isNeedUpdateView(grid, rowIndex, e.getRowIndexs());
            this.dataRowChange(grid, isNeededUpdateView, consumer);
            if (!grid.isStopSelectRow()) {
                // A previous key of -2 selects the row before the first deleted one, unless the
                // first deleted row starts a paged query. A key of -1, or that paged case, passes
                // -1. Any other key selects key - 1.
                if (e.getPreviousRowKey() == -2) {
                    if (this.isFirstRowInEntryData(grid.getEntryKey(), rowIndex + 1)) {
                        grid.selectRows(-1);
                    } else {
                        grid.selectRows(e.getRowIndexs()[0] - 1);
                    }
                } else if (e.getPreviousRowKey() == -1) {
                    grid.selectRows(-1);
                } else {
                    grid.selectRows(e.getPreviousRowKey() - 1);
                }

                List<String> strKeys = grid.getSubEntryGrids();
                // Sub-entry grids are redrawn only when the parent's selection was updated.
                if (strKeys != null) {
                    for (String subGridKey : strKeys) {
                        this.view.updateView(subGridKey);
                    }
                }
            }

            grid.summary(true);
        }
    }

    /**
     * Empty: views are only updated after the model has changed.
     */
    public void beforeAddRow(BeforeAddRowEventArgs e) {
    }

    public void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
    }

    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
    }

    public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
        String entryKey = e.getEntryProp().getName();
        IClientViewProxy proxy = this.getViewProxy();
        List<EntryGrid> grids = this.getEdits(entryKey);

        // Plain grids are moved on the client. If any moved row is the first row of a page (index
        // divisible by the page size), the grid is rebound instead: with 10 rows per page, row 20
        // gives 20 % 10 = 0.
        for (EntryGrid grid : grids) {
            if (!(grid instanceof TreeEntryGrid) && !(grid instanceof TreeSubEntryGrid)) {
                boolean isNeedReBindData = false;
                for (int index = 0; index < e.getRowIndexs().length; index++) {
                    if(grid.isSplitPage() && grid.getEntryState().getPageRows() != 0
                            && e.getRowIndexs()[index] % grid.getEntryState().getPageRows() == 0){
                        isNeedReBindData = true;
                        break;
                    }
                }
                if(isNeedReBindData){
                    grid.bindData(null);
                }else{
                    proxy.moveUp(grid.getKey(), e.getRowIndexs());
                }
            } else {
                // Tree grids are always rebound, then the moved rows are reselected at their old
                // index minus their step.
                grid.bindData(null);
                int[] selectRows = new int[e.getRowIndexs().length];

                for (int i = 0; i < e.getRowIndexs().length; ++i) {
                    selectRows[i] = e.getRowIndexs()[i] - e.getSteps().get(i);
                }

                grid.selectRows(selectRows, selectRows[0]);
            }
        }
    }

    public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
        String entryKey = e.getEntryProp().getName();
        IClientViewProxy proxy = this.getViewProxy();
        List<EntryGrid> grids = this.getEdits(entryKey);

        for (EntryGrid grid : grids) {
            // Same as moving up, but the boundary is the last row of a page: with 10 rows per
            // page, row 19 gives (19 + 1) % 10 = 0, which forces a rebind.
            if (!(grid instanceof TreeEntryGrid) && !(grid instanceof TreeSubEntryGrid)) {
                boolean isNeedReBindData = false;
                for (int index = 0; index < e.getRowIndexs().length; index++) {
                    if(grid.isSplitPage() && grid.getEntryState().getPageRows() != 0
                            && (e.getRowIndexs()[index] + 1) % grid.getEntryState().getPageRows() == 0){
                        isNeedReBindData = true;
                        break;
                    }
                }
                if(isNeedReBindData){
                    grid.bindData(null);
                }else{
                    proxy.moveDown(grid.getKey(), e.getRowIndexs(), e.getRowCount());
                }
            } else {
                grid.bindData(null);
                int[] selectRows = new int[e.getRowIndexs().length];

                for (int i = 0; i < e.getRowIndexs().length; ++i) {
                    // Steps are read from the end of the list. With three rows and steps [1, 2,
                    // 3], row 0 uses step 3. An index outside the list falls back to i.
                    int stepIndex = e.getSteps().size() - i - 1;
                    stepIndex = stepIndex >= 0 && stepIndex < e.getSteps().size() ? stepIndex : i;
                    selectRows[i] = e.getRowIndexs()[i] + e.getSteps().get(stepIndex);
                }

                grid.selectRows(selectRows, selectRows[0]);
            }
        }

    }

    /**
     * Only the first grid of the entry is handled, and the client move is addressed by the entry
     * key, not the grid key.
     */
    public void afterSetEntryTop(AfterMoveEntryEventArgs e) {
        String entryKey = e.getEntryProp().getName();
        List<EntryGrid> grids = this.getEdits(entryKey);
        if (CollectionUtils.isEmpty(grids)) {
            return;
        }
        EntryGrid grid = grids.get(0);
        if (!(grid instanceof TreeEntryGrid) && !(grid instanceof TreeSubEntryGrid)) {
            IClientViewProxy proxy = this.getViewProxy();
            proxy.moveTop(entryKey, e.getRowIndexs(), e.getRowCount());
        } else {
            grid.bindData(null);
            int[] selectRows = new int[e.getRowIndexs().length];

            for (int i = 0; i < e.getRowIndexs().length; ++i) {
                // Tree grids are rebound, and each moved row is reselected at its index minus its
                // step.
                selectRows[i] = e.getRowIndexs()[i] - e.getSteps().get(i);
            }

            grid.selectRows(selectRows, selectRows[0]);
        }
    }

    /**
     * Mirrors afterSetEntryTop, except that tree rows are reselected at their index plus their
     * step.
     */
    public void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
        String entryKey = e.getEntryProp().getName();
        List<EntryGrid> grids = this.getEdits(entryKey);
        if (CollectionUtils.isEmpty(grids)) {
            return;
        }
        EntryGrid grid = grids.get(0);
        if (!(grid instanceof TreeEntryGrid) && !(grid instanceof TreeSubEntryGrid)) {
            IClientViewProxy proxy = this.getViewProxy();
            proxy.moveBottom(entryKey, e.getRowIndexs(), e.getRowCount());
        } else {
            grid.bindData(null);
            int[] selectRows = new int[e.getRowIndexs().length];

            for (int i = 0; i < e.getRowIndexs().length; ++i) {
                selectRows[i] = e.getRowIndexs()[i] + e.getSteps().get(i);
            }

            grid.selectRows(selectRows, selectRows[0]);
        }
    }

    /**
     * A control whose key equals the property name is kept only if its field key (for edits) or
     * entry key (for grids) matches the name ignoring case; other control kinds are kept as found.
     * Controls listed in the binder map under the lower-cased name are then added. The list is not
     * deduplicated, and the element type T is chosen by the caller through an unchecked cast.
     */
    private <T extends Control> List<T> getEdits(String propertyName) {
        if (this.isHasBinderMap() && binderMap == null) {
            binderMap = FormMetadataCache.getControl(view.getFormShowParameter().getFormId(),"_bindermap_");
        }
        List<Control> fes = new ArrayList<>();
        T ctl = this.view.getControl(propertyName);
        if (ctl != null) {
            if (ctl instanceof FieldEdit) {
                if (StringUtils.equalsIgnoreCase(((FieldEdit) ctl).getFieldKey(), propertyName)) {
                    fes.add(ctl);
                }
            } else if(ctl instanceof EntryGrid){
                if (StringUtils.equalsIgnoreCase(((EntryGrid) ctl).getEntryKey(), propertyName)) {
                    fes.add(ctl);
                }
            }else{
                fes.add(ctl);
            }
        }

        if (binderMap != null) {
            List<String> sf = binderMap.getMap().get(propertyName.toLowerCase());
            if (sf != null) {
                for (String key : sf) {
                    Control sfCtl = view.getControl(key);
                    if (sfCtl != null) {
                        fes.add(view.getControl(key));
                    }
                }
            }
        }
        return (List<T>) fes;
    }

    /**
     * Only binder map entries under "<name>.child" that resolve to a FieldEdit are returned.
     * Without a binder map the list is empty.
     */
    private <T extends Control> List<T> getChildEdits(String propertyName) {
        if (this.isHasBinderMap() && binderMap == null) {
            binderMap = FormMetadataCache.getControl(this.view.getFormShowParameter().getFormId(), "_bindermap_");
        }

        List<Control> fes = new ArrayList<>();
        if (binderMap != null) {
            List<String> sf = binderMap.getMap().get(propertyName.toLowerCase() + ".child");
            if (sf != null) {
                for (String key : sf) {
                    if (!(view.getControl(key) instanceof FieldEdit)) {
                        continue;
                    }
                    fes.add(view.getControl(key));
                }
            }
        }

        return (List<T>) fes;
    }


    /**
     * Returns every control listed under "<name>.delegate" that exists in the view. The caller
     * treats them as org fields.
     */
    private <T extends Control> List<T> getDelegateOrgs(String propertyName) {
        if (this.isHasBinderMap() && binderMap == null) {
            binderMap = FormMetadataCache.getControl(this.view.getFormShowParameter().getFormId(), "_bindermap_");
        }

        List<Control> fes = new ArrayList<>();
        if (binderMap != null) {
            List<String> sf = binderMap.getMap().get(propertyName.toLowerCase() + ".delegate");
            if (sf != null) {
                for (String key : sf) {
                    if (view.getControl(key) == null) {
                        continue;
                    }
                    fes.add(view.getControl(key));
                }
            }
        }

        return (List<T>) fes;
    }

    private void raiseItemAdded(IDataModel model) {
        List<RowDataEntity> dataEntities = new ArrayList<>();
        // The header entity from getDataEntity(true) is wrapped as row 0 so the rules can treat it
        // like any added row.
        dataEntities.add(new RowDataEntity(0, model.getDataEntity(true)));
        FormRuleContainer ruleContainer = (FormRuleContainer)this.view.getService(RuleContainer.class);
        ruleContainer.raiseItemAdded(model.getDataEntityType(), dataEntities, new FormRuleExecuteContext(this.view));
    }

    /**
     * 是否分页第一行
     * @param rowIndex 当前行索引
     */
    private boolean isFirstRowInEntryData(String entryKey, int rowIndex) {
        // True only when the entry was loaded by paged query with a known row count and a start
        // row greater than 0 that equals the given index. With a start row of 50, an index of 50
        // gives true and 0 always gives false. Callers pass a model row index plus one.
        IDataModel model = view.getService(IDataModel.class);
        EntryInfo entryInfo = model.getEntryPageInfo(entryKey);
        // 数据是分页查询出来的，并且分页第一行数据和当前行相同，则证明是分页查询起始行
        if (entryInfo != null && entryInfo.getRowCount() != null && entryInfo.getStartRowIndex() > 0 && entryInfo.getStartRowIndex() == rowIndex) {
            return true;
        }
        return false;
    }

}
