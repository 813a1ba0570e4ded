/*
 * Runs a synchronous Excel export of the report list and sends the result to the client for
 * download. When a form operation exists, the text after "id=" in the result is recorded in a
 * distributed cache with the entity, app and permission item. The result is also kept in the page
 * cache, where ReportExportServiceImpl reads it back. Any exception stored in the report cache
 * then selects the message shown; otherwise a success notice appears.
 */
package kd.bos.mvc.report.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportException;
import kd.bos.report.ReportList;

public class CommonExcelExport extends AbstractReportExport{

	@Override
	public void export() {
		ReportList list = view.getReportList();
		String content = list.exportExcel();
		// A blank result downloads nothing, shows no message and leaves the cached download URL
		// unchanged.
		if (StringUtils.isNotBlank(content)) {
			if (view.getFormOperate() != null) {
				DistributeSessionlessCache tempFileCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(null,
						new DistributeCacheHAPolicy(true, true));
				// For example, "...?id=abc" splits into two parts and tempFile[1] is "abc";
				// without "id=" there is one part and no cache entry is written.
				String[] tempFile = content.split("id=");
				if (tempFile.length > 1) {
					Map<String, Object> refEntityMap = new HashMap<>(2);
					String tempFileId = tempFile[1];
					refEntityMap.put("entityNum", view.getEntityId());
					refEntityMap.put("appId", view.getFormShowParameter().getServiceAppId());
					refEntityMap.put("permissionItemId", view.getFormOperate().getPermissionItemId());
					tempFileCache.put("ReportTempFileCheckId:" + tempFileId, SerializationUtils.toJsonString(refEntityMap),
							7200);
				}
			}
			view.download(content);
			// 缓存导出的文件地址
			view.getPageCache().put("report_exp_downloadfileurl", content);
			ReportException exception = view.getReportCache().getException(view.getPageId());
			if (exception != null && StringUtils.isNotBlank(exception.getContent())) {
				if (exception.getShowType() == ReportException.ShowType.SHOW_NOTIFICATION_MSG) {
					view.showErrorNotification(exception.getContent());
				} else if (exception.getShowType() == ReportException.ShowType.SHOW_ERROR_MESSAGE) {
					view.showErrMessage(exception.getContent(),
							ResManager.loadKDString("导出失败。", "CommonExcelExport_1", BOS_FORM_MVC, new Object[0]));
				} else {
					view.showMessage(exception.getContent());
				}
				// Clearing the stored exception after showing it keeps the next export from
				// repeating it.
				view.getReportCache().clearExceptionMsg(view.getPageId());
			} else {
				view.showSuccessNotification(
						ResManager.loadKDString("导出成功。", "CommonExcelExport_0", BOS_FORM_MVC, new Object[0]));
			}
		}
	}

}
