package kd.bos.mvc.report.query;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportTree;

public class ReportQueryManager {

  private static final String CONTROL_PROGRESSBARAP = "progressbarap";
  private static final String PROGRESSTYPE_QUERY = "query";
  private ReportView view;
  private ReportQueryParam queryParam;

  public ReportQueryManager(ReportView view, ReportQueryParam queryParam) {
    this.view = view;
    this.queryParam = queryParam;
  }

  /**
   * Only one control is queried, chosen in priority order: the tree first, then the left list,
   * then the plain report list; if none exists nothing is submitted, but the parameter is still
   * stored on the view.
   */
  public void query() {
    if (view.getReportTree() != null) {
      queryReportTree();
    } else if (view.getLeftList() != null) {
      queryLeftList();
    } else if (view.getReportList() != null) {
      queryReportList();
    }
    this.view.setQueryParam(this.queryParam);
  }

  //查询树模型
  private void queryReportTree() {
    ReportTree reportTree = view.getReportTree();
    reportTree.submitTask(this.queryParam);
    // In synchronous mode the tree shows its data right after submitting; otherwise a progress bar
    // tracks the task.
    if (view.isAsynQuery() == false) {
      reportTree.showData();
    } else {
      // 需要加载进度条控件
      view.setVisible(true, CONTROL_PROGRESSBARAP);
      ProgressBar progressBar = view.getControl(CONTROL_PROGRESSBARAP);
      // The "query" progress type is stored in the report cache under this page id, before the bar
      // starts.
      view.getReportCache().setProgressType(view.getPageId(), PROGRESSTYPE_QUERY);
      IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
      // The client-side percent is reset to 0 so the bar does not show a value left from an
      // earlier run.
      clientViewProxy.setFieldProperty(progressBar.getKey(), "percent", 0);
      progressBar.start();
    }
  }

  private void queryLeftList() {
    ReportList leftList = view.getLeftList();
    // The async flag is set before submitTask so the task runs in the view's current mode.
    leftList.setAsynQuery(this.view.isAsynQuery());
    leftList.setDefaultSelectRow(true);
    leftList.submitTask(queryParam, null);
    if (view.isAsynQuery() == false) {
      // In synchronous mode the right list is loaded straight away for left-list row 0, the row
      // selected by default.
      view.queryRightList(leftList.getKey(), 0);
    }
  }

  private void queryReportList() {
    ReportList reportList = view.getReportList();
    // 需要加载进度条控件
    if (view.isAsynQuery()) {
      view.setVisible(true, CONTROL_PROGRESSBARAP);
      ProgressBar progressBar = view.getControl(CONTROL_PROGRESSBARAP);
      view.getReportCache().setProgressType(view.getPageId(), PROGRESSTYPE_QUERY);
      IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
      clientViewProxy.setFieldProperty(progressBar.getKey(), "percent", 0);
      progressBar.start();
    }
    // 执行查询操作
    reportList.setAsynQuery(view.isAsynQuery());
    reportList.submitTask(queryParam, null);
  }
}
