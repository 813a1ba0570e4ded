package demo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The demo report's data plugin (user code): the stored demo bills' numbers, dates, statuses and amounts,
 * filtered by the conditions the user searched with.
 */
public class DemoReportPlugin extends AbstractReportListDataPlugin {

	@Override
	public DataSet query(ReportQueryParam param, Object selectedObj) {
		List<Object[]> rows = new ArrayList<>();
		// Only these four fields are loaded, filtered by the user's search conditions; reading
		// another field of the bill needs it added to this list.
		for (DynamicObject bill : BusinessDataServiceHelper.loadFromCache("demo_bill", "billno,billdate,billstatus,totalamount",
				param.getFilter().getQFilters().toArray(new QFilter[0])).values()) {
			rows.add(new Object[] { bill.getString("billno"), bill.get("billdate"), bill.get("billstatus"), bill.get("totalamount") });
		}
		// Names pair with the row arrays by position, so totalamount is exposed as "amount".
		return DataSet.of(new String[] { "billno", "billdate", "billstatus", "amount" }, rows);
	}
}
