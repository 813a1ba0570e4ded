// Stand-in for the platform's TableModelCache: plain; only the members this project calls.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

/** The server-side copy of a page's paged entry data, kept per page id. */
public class TableModelCache {

	private static final Map<String, DynamicObject> TABLES = new ConcurrentHashMap<>();

	private final String pageId;

	public TableModelCache(IDataModel model, MainEntityType entityType, String pageId) {
		this.pageId = pageId;
	}

	/** True while a table copy is kept for the page. */
	public static boolean isTableCache(String pageId) {
		return pageId != null && TABLES.containsKey(pageId);
	}

	public void initTable(DynamicObject dataEntity) {
		if (pageId != null && dataEntity != null) {
			TABLES.put(pageId, dataEntity);
		}
	}

	public void release() {
		if (pageId != null) {
			TABLES.remove(pageId);
		}
	}
}
