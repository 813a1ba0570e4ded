// Stand-in for the platform's IQuery: plain; only the members this project calls.
package kd.bos.entity.list;

import java.util.List;
import java.util.Map;

import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

/** The list query over the stored rows: list pages, group-tree nodes. */
public interface IQuery {

	/** Runs the builder's filters, order and paging over the stored rows of its entity. */
	QueryResult getData(QueryBuilder queryBuilder);

	/** The group nodes under parentId (top level when parentId is null), texts built from textFormat ("{name} {number}"). */
	List<TreeNode> getGroupNodes(GroupProp groupProp, List<QFilter> filters, String textFormat, Object parentId,
			String longNumber, Map<String, Object> queryParas);

	/** The ids of the group rows whose long number starts with longNumber. */
	List<String> getChildsId(GroupProp groupProp, String longNumber);
}
