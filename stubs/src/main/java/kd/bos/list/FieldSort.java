// Stand-in for the platform's FieldSort: plain; only the members this project calls.
package kd.bos.list;

import java.io.Serializable;

/** One field of a user's saved multi-field sort: field and direction ("asc"/"desc"). */
public class FieldSort implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fieldName;
	private String sortType;

	public FieldSort() {
	}

	public FieldSort(String fieldName, String sortType) {
		this.fieldName = fieldName;
		this.sortType = sortType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
}
