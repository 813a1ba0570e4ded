// Stand-in for the platform's SumQuery: plain; only the members this project calls.
package kd.bos.list.query.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.list.GroupBySummaryResult;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;

/**
 * The totals of a list query: the sum of each sum field over the rows that pass the builder's
 * filters; with a group-by field, one GroupBySummaryResult per group value and group-by sum field.
 */
public final class SumQuery {

	private SumQuery() {
	}

	/**
	 * The platform's SumQuery computes its totals in the database, but this stub adds them up in
	 * memory over the rows that ListQuery.filteredRows gives.
	 */
	public static List<SummaryResult> getSummaryResults(QueryBuilder queryBuilder) {
		List<ListQuery.ListRow> rows = ListQuery.filteredRows(queryBuilder);
		List<SummaryResult> results = new ArrayList<>();
		String groupBy = queryBuilder.getGroupBy();
		if (groupBy != null && !groupBy.trim().isEmpty() && queryBuilder.getGroupBySumFields() != null) {
			for (String field : queryBuilder.getGroupBySumFields()) {
				Map<String, BigDecimal> sums = new LinkedHashMap<>();
				for (ListQuery.ListRow row : rows) {
					String group = String.valueOf(ListQuery.plain(row.valueOf(groupBy)));
					sums.merge(group, number(row.valueOf(field)), BigDecimal::add);
				}
				for (BigDecimal sum : sums.values()) {
					results.add(new GroupBySummaryResult(field, precision(sum), SummaryType.SUM.getValue()));
				}
			}
			return results;
		}
		for (String field : queryBuilder.getQuerySumFields()) {
			BigDecimal sum = BigDecimal.ZERO;
			for (ListQuery.ListRow row : rows) {
				sum = sum.add(number(row.valueOf(field)));
			}
			results.add(new SummaryResult(field, precision(sum), SummaryType.SUM.getValue()));
		}
		return results;
	}

	private static NumberPrecision precision(BigDecimal sum) {
		return new NumberPrecision(sum.scale() < 0 ? 0 : sum.scale(), null, false, sum);
	}

	private static BigDecimal number(Object v) {
		if (v instanceof BigDecimal) {
			return (BigDecimal) v;
		}
		if (v instanceof Number) {
			return new BigDecimal(v.toString());
		}
		if (v instanceof List) {
			BigDecimal sum = BigDecimal.ZERO;
			for (Object o : (List<?>) v) {
				sum = sum.add(number(o));
			}
			return sum;
		}
		if (v != null) {
			try {
				return new BigDecimal(v.toString().trim());
			} catch (NumberFormatException e) {
				return BigDecimal.ZERO;
			}
		}
		return BigDecimal.ZERO;
	}
}
