// Stand-in for the platform's IDataModel: plain; only the members this project calls.
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;

/** The data of a form: one data entity of the main entity type with its entry rows. */
public interface IDataModel {

	MainEntityType getDataEntityType();

	DynamicObject getDataEntity();

	/** The data entity; with includeEntry the entry rows are loaded too (they always are here). */
	DynamicObject getDataEntity(boolean includeEntry);

	boolean isDataLoaded();

	/** Creates new data of the main entity type (defaults applied) and makes it current. */
	Object createNewData();

	Object createNewData(Object newObject);

	void load(Object pkValue);

	void setPKValue(Object pkValue);

	IDataEntityProperty getProperty(String key);

	/** A field's value: header fields, or entry fields at the entry's current row. */
	Object getValue(String key);

	Object getValue(String key, int rowIndex);

	Object getValue(String key, int rowIndex, int parentRowIndex);

	/** Sets a field's value and tells the change listeners when it changed. */
	void setValue(String key, Object value);

	void setValue(String key, Object value, int rowIndex);

	void setValue(String key, Object value, int rowIndex, int parentRowIndex);

	/** The rows of an entry (of a sub-entry: under the parent entry's current row). */
	DynamicObjectCollection getEntryEntity(String entryKey);

	DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

	DynamicObject getEntryRowEntity(String entryKey, int rowIndex, int parentRowIndex);

	int getEntryRowCount(String entryKey);

	int getEntryCurrentRowIndex(String entryKey);

	void setEntryCurrentRowIndex(String entryKey, int rowIndex);

	/** Appends a new row (defaults applied) and returns its index. */
	int createNewEntryRow(String entryKey);

	/** Inserts a new row before rowIndex and returns its index. */
	int insertEntryRow(String entryKey, int rowIndex);

	void deleteEntryRows(String entryKey, int[] rowIndexs);

	void moveEntryRowUp(String entryKey, int[] rowIndexs);

	void moveEntryRowDown(String entryKey, int[] rowIndexs);

	/** Moves the rows, in their order, to the top of the entry. */
	void moveEntryRowTop(String entryKey, int[] rowIndexs);

	/** Moves the rows, in their order, to the bottom of the entry. */
	void moveEntryRowBottom(String entryKey, int[] rowIndexs);

	EntryInfo getEntryPageInfo(String entryKey);

	int getFilterEntryRowCount(String entryKey);

	List<Integer> getFilterIndexByRowKeys(String entryKey, List<Integer> rowKeys);

	void beginInit();

	void endInit();

	boolean getDataChanged();

	String getChangeDesc();

	Object getContextVariable(String name);

	void putContextVariable(String name, Object value);

	void removeContextVariable(String name);

	<T> T getService(Class<T> serviceType);

	void addDataModelListener(IDataModelListener listener);

	void addDataModelChangeListener(IDataModelChangeListener listener);

	String getCurrUserSetting(String key);

	void updateCache();
}
