/*
 * Refreshes a form's field editors after a data property changes. updateView collects the editors
 * bound to the property: the control that shares its name and any the binder map lists for it. It
 * binds each to the right row, then repeats for the editors the binder map lists as children of
 * that property. The binder map is loaded lazily from form metadata the first time it is needed,
 * and only when the form configuration says one exists. Both lookups then share it.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IUpdateView;
import kd.bos.form.BinderMap;
import kd.bos.form.BindingContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;

public class UpdateViewService implements IUpdateView {

    /**
     * Read once from the form configuration; when false, binderMap stays null and only same-named
     * controls are updated.
     */
    private boolean hasBinderMap;
    /**
     * 特殊绑定关系。
     */
    private BinderMap binderMap;
    private IFormView view;

    public UpdateViewService(IFormView view){
        this.view = view;
        this.setHasBinderMap(view.getFormShowParameter().getFormConfig().isHasBinderMap());
    }

    public boolean isHasBinderMap() {
        return hasBinderMap;
    }

    private void setHasBinderMap(boolean hasBinderMap) {
        this.hasBinderMap = hasBinderMap;
    }

    /**
     * 更新界面
     *
     * @param property       数据属性
     * @param dataEntity     实体对象，根对象
     * @param rowIndex       当前行
     * @param parentRowIndex 父实体的当前行
     */
    @Override
    public void updateView(IDataEntityProperty property, DynamicObject dataEntity, int rowIndex, int parentRowIndex) {
        //找到所有相关联的FieldEdit
        List<FieldEdit> edits = getFieldEdits(property.getName());
        // Children are updated only when the property itself has at least one editor; a property
        // with none skips its children too.
        if (edits.size() > 0) {
            bindEditData(null, dataEntity, rowIndex, parentRowIndex, edits);
            updateChildren(property.getName(), dataEntity, rowIndex, parentRowIndex);
        }
    }

    private void bindEditData(String parentPropName, DynamicObject dataEntity, int rowIndex, int parentRowIndex, List<FieldEdit> edits) {
        for (FieldEdit edit : edits) {
            // Sub-entry fields bind only when the parent entry's current row equals the target
            // parent row; otherwise they are left as they are.
            if (edit.getProperty().getParent() instanceof SubEntryType) {
                IDataEntityType subEntryType = edit.getProperty().getParent();
                int parentCurrRow = view.getModel().getEntryCurrentRowIndex(subEntryType.getParent().getName());
                int row = rowIndex;
                int parentRow = parentRowIndex;
                // In a child update from a property the sub-entry does not own, rowIndex names the
                // parent row and row -1 binds every sub-entry row. Example: a child of property
                // "x" at rowIndex 2 rebinds all sub-entry rows when the parent's current row is 2,
                // and binds nothing when it is 1.
                if (parentPropName != null && subEntryType.getProperties().get(parentPropName) == null) {
                    // 串更新逻辑 在分录中更新,传入父页面的行号
                    parentRow = rowIndex;
                    row = -1;
                }
                if (parentCurrRow == parentRow){
                    bindEntryFields(subEntryType, edit, row);
                }

            } else if (edit.getProperty().getParent() instanceof EntryType) {
                IDataEntityType entryType = edit.getProperty().getParent();
                bindEntryFields(entryType, edit, rowIndex);
            } else {
                // Header fields bind against the root entity with the given row index.
                edit.bindData(new BindingContext(dataEntity, rowIndex));
            }
        }

    }

    private void bindEntryFields(IDataEntityType entryType, FieldEdit edit, int rowIndex) {
        // An index of -1 binds each row of the entry, numbering contexts from 0 in collection
        // order; any other index binds that single row entity.
        if (rowIndex == -1) {
            //绑定分录里的全部行号数据
            DynamicObjectCollection rows = view.getModel().getEntryEntity(entryType.getName());

            int i = 0;
            for (DynamicObject row : rows) {
                BindingContext bindingContext = new BindingContext(row, i++);
                edit.bindData(bindingContext);
            }
        } else {
            BindingContext bindingContext = new BindingContext(view.getModel().getEntryRowEntity(entryType.getName(), rowIndex), rowIndex);
            edit.bindData(bindingContext);
        }
    }

    private <T extends Control> List<T> getChildEdits(String propertyName) {
        //没有bindermap时跳过
        if (isHasBinderMap() && binderMap == null) {
            binderMap = FormMetadataCache.getControl(view.getFormShowParameter().getFormId(), "_bindermap_");
        }
        List<Control> fes = new ArrayList<Control>();
        if (binderMap == null) {
            return (List<T>) fes;
        }
        // Child bindings are keyed by the lower-cased property name plus ".child"; keys without a
        // field edit are skipped.
        List<String> sf = (List<String>) binderMap.getMap().get(propertyName.toLowerCase() + ".child");
        if (sf != null) {
            for (String key : sf) {
                if (view.getControl(key) instanceof FieldEdit) {
                    fes.add(view.getControl(key));
                }
            }
        }
        return (List<T>) fes;
    }

    private void updateChildren(String propertyName, DynamicObject dataEntity, int rowIndex, int parentRowIndex) {
        List<FieldEdit> edits = getChildEdits(propertyName);
        if (edits.isEmpty()) {
            return;
        }
        bindEditData(propertyName, dataEntity, rowIndex, parentRowIndex, edits);
    }

    private List<FieldEdit> getFieldEdits(String propertyName) {
        //没有bindermap时跳过
        if (isHasBinderMap() && binderMap == null) {
            binderMap = FormMetadataCache.getControl(view.getFormShowParameter().getFormId(), "_bindermap_");
        }
        List<FieldEdit> fes = new ArrayList<>();
        // The same-named control counts only when its field key matches the name, ignoring case.
        Control ctl = view.getControl(propertyName);
        if (ctl instanceof FieldEdit && StringUtils.equalsIgnoreCase(((FieldEdit) ctl).getFieldKey(), propertyName)) {
            fes.add((FieldEdit) ctl);
        }
        if (binderMap == null) {
            return fes;
        }
        // Binder map lists are keyed by the lower-cased property name; keys naming controls that
        // are not field edits are ignored.
        List<String> sf = (List<String>) binderMap.getMap().get(propertyName.toLowerCase());
        if (sf != null) {
            for (String key : sf) {
                ctl = view.getControl(key);
                if (ctl instanceof FieldEdit)
                    fes.add((FieldEdit) ctl);
            }
        }
        return fes;
    }
}
