// Stand-in for the platform's FilterColumn: plain; only the members this project calls.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.control.Control;

/** A filter column of a filter container: the field it filters, its caption and default value(s). */
public class FilterColumn extends Control {

	private String fieldName;
	private LocaleString caption;
	private String defaultValue;
	private List<Object> defaultValues = new ArrayList<>();
	private String entryEntity;
	private MainEntityType entityType;
	private FilterField filterField;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
		this.filterField = null;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<Object> getDefaultValues() {
		return defaultValues;
	}

	public void setDefaultValues(List<Object> defaultValues) {
		this.defaultValues = defaultValues == null ? new ArrayList<>() : defaultValues;
	}

	public String getEntryEntity() {
		return entryEntity;
	}

	public void setEntryEntity(String entryEntity) {
		this.entryEntity = entryEntity;
	}

	/** The entity type the field is resolved on (set by the container). */
	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public FilterField getFilterField() {
		return filterField;
	}

	/** Resolves the column's field on the entity type (stays null when it cannot be resolved). */
	public void addProp() {
		filterField = FilterField.create(entityType, fieldName);
	}
}
