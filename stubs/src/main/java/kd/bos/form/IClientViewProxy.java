// Stand-in for the platform's IClientViewProxy: plain; only the members this project calls.
package kd.bos.form;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.control.AbstractGrid;

/** Collects the actions a page sends to its client ({"a": action, "p": [params]}) and the control states. */
public interface IClientViewProxy {

	void addAction(String actionName, Object param);

	void removeAction(String actionName);

	List<Object> getActionResult();

	void clearControlsState();

	void setFocus(Map<String, Object> para);

	void invokeControlMethod(String key, String methodName, Object... parameters);

	void preInvokeControlMethod(String key, String methodName, Object... parameters);

	void setFieldProperty(String key, String property, Object v);

	void appendRow(String entryKey, List<Object> rowData);

	void insertRow(String entryKey, int row, List<Object> rowData, boolean insertBehind);

	void deleteRows(String entryKey, int[] rows, int currRowsCount);

	void moveUp(String entryKey, int[] rows);

	void moveDown(String entryKey, int[] rows, int rowCount);

	void moveBottom(String entryKey, int[] rows, int rowCount);

	void moveTop(String entryKey, int[] rows, int rowCount);

	AbstractGrid.GridState getEntryState(String entryKey);

	AbstractGrid.GridState selectRows(String entryKey, int[] selRows, int focusRow);

	void setNumFmtInfo(String propName, Map<String, Object> info);

	void setNumFmtInfos(Map<String, Object> infos);

	void setTimeZone(String propName, Map<String, Object> info);

	void setTimeZones(Map<String, Object> infos);

	Set<String> getLazySummaryGrid();

	/** Keeps the state the client posted for a control. */
	void postBack(String key, Object state);

	void setEntryFieldValue(AbstractGrid grid, String key, int rowIndex, Object v);

	boolean isState(String entryKey, String state);

	/** Queues a notification message; the same message is sent once per round. */
	void addNotificationMsg(Map<String, Object> param);
}
