/*
 * Keeps the state of a tree-shaped list view for one page and mirrors it as JSON into the page
 * cache, so a new instance can reload it lazily. The root node, the selected node id and the
 * filter lists live in fields. Readers fall back to cache keys when those fields are empty, and
 * writers update both. setCache must be called before any method that touches the cache.
 * refreshNode finds a node in the cached tree, lets the plugin proxy supply its children, and
 * otherwise queries group nodes through the entity's group property. getListFilter turns the
 * selected node into a list filter, and the add and delete methods edit the tree and store the
 * whole root again.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.filter.QFilterDto;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.list.query.QueryFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * 树形列表模型类。<br>
 * 树形列表视图用于展示业务数据中的树形结构，或将业务数据通过分组维度对其进行分组展示。<br>
 * 树形列表模型（TreeListModel）存储树形列表信息，如树形列表根节点、是否展示根节点、默认树形层级、节点单击是否展开、节点文本格式、树形面板过滤条件等。<br>
 *
 * @see TreeNode
 */
@SdkPublic
public class TreeListModel implements ITreeModel {
	// SPAN_TYPE：span类型
	private static final String SPAN_TYPE_NAME = "list";

	// pageId：页面ID
	private String pageId;

	// 根节点rootNode、rootNodeCacheKey：根节点cache key
	private TreeNode rootNode;
	private String rootNodeCacheKey;

	// pageCache：页面缓存
	private IPageCache pageCache;

	// 默认查询层级,默认值：1
	private int defaultQueryLevel = 1;

	// 是否显示根节点,默认值：true
	private boolean rootVisable = true;

	// 点击树节点是否展开默认值
	private boolean nodeClickExpand = true;

	// 格式化参数，默认值：{name}
	private String textFormat = "{name}";

	// 树形列表关联的数据实体
	private EntityType dataEntityType;

	// 展示树形当前选中节点ID
	private Object currentNodeId;

	// 更新树形当前选中节点ID
	private Object updateNodeId;

	// 树过滤条件
	private List<QFilter> treeFilter = new ArrayList<>(10);
	/**
	 * Held apart from treeFilter and persisted under the fixed cache key
	 * "treelistmodel.treeListFilter" by setTreeListFilter.
	 */
	private List<QFilter> treeListFilter = new ArrayList<>();

	public List<QFilter> getTreeListFilter() {
		
		// While the field is empty, the list is rebuilt from the cache. The rebuilt list is
		// returned but not stored in the field, so each such call deserializes again and hands
		// back a new list.
		if (treeListFilter.isEmpty()) {
			String treeFilterStr = pageCache.get("treelistmodel.treeListFilter");
			List<QFilter> qFilters = new ArrayList<>(10);
			// A missing or blank cache entry yields an empty list, never null.
			if (!StringUtils.isBlank(treeFilterStr)) {
				List<QFilterDto> qFilterDto = SerializationUtils.fromJsonStringToList(treeFilterStr,
						QFilterDto.class);
				for (QFilterDto filterDto : qFilterDto) {
					qFilters.add(QFilter.fromSerializedString(filterDto.getFilter()));
				}
			}
			return qFilters;
		}
		return treeListFilter;
	}

	public void setTreeListFilter(List<QFilter> treeListFilter) {
		// Each filter is stored through its serialized string form inside a QFilterDto. The cache
		// is written before the field, so pageCache must already be set.
		List<QFilterDto> filters = new ArrayList<>(10);
		for (QFilter qFilter : treeListFilter) {
			filters.add(new QFilterDto(qFilter.toSerializedString()));
		}
		pageCache.put("treelistmodel.treeListFilter", SerializationUtils.toJsonString(filters));
		this.treeListFilter = treeListFilter;
	}

	// 查询扩展参数，默认值：空Map。根据具体情况设定查询参数，一般用于树形列表按某字段过滤时
	private Map<String, Object> queryParas = new HashMap<String, Object>();
	// 列表插件代理，无默认值
	ListViewPluginProxy proxy;
	// ROOT_NODE_ID：根节点ID
	public static final String rootNodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
	
	// 是否返回根节点
	public boolean gobackToRoot = true;
	
	/**
	 * 根据传入的页面ID和数据实体类型构造实例
	 * 
	 * @param pageId
	 * @param dataEntityType
	 */
	public TreeListModel(String pageId, EntityType dataEntityType) {
		this.pageId = pageId;
		this.dataEntityType = dataEntityType;
		// Each page gets its own root key; for example, pageId "p1" gives the key "p1.root".
		rootNodeCacheKey = String.format("%s.root", pageId);
	}

	/**
	 * 获取树节点。获取树形列表当前的根节点。<br>
	 * @return 返回树形节点
	 */
	@Override
	public TreeNode getRoot() {
		// The in-memory root wins. The cache is read only while the field is null, and the
		// deserialized tree is then kept, so later calls skip the JSON step. If neither source has
		// a root, the result is null.
		if (rootNode != null)
			return rootNode;
		String rootNodeStr = pageCache.get(rootNodeCacheKey);
		if (StringUtils.isNotBlank(rootNodeStr)) {
			rootNode = SerializationUtils.fromJsonString(rootNodeStr, TreeNode.class);
		}
		return rootNode;
	}

	/**
	 * 树节点设置。此方法用作设置树形列表当前根节点，并写入页面缓存。<br>
	 * @param root 树形节点对象
	 */
	@Override
	public void setRoot(TreeNode root) {
		rootNode = root;
		// Writes through at once, so a new instance that uses the same cache gets this tree back
		// from getRoot.
		pageCache.put(rootNodeCacheKey, SerializationUtils.toJsonString(root));
	}

	/**
	 * @return 树形列表中根节点是否可见
	 */
	@Override
	public boolean isRootVisable() {
		return rootVisable;
	}
	/** 设置列表中根节点可见
	 * @param rootVisable true - 可见；false - 不可见
	 */
	public void setRootVisable(boolean rootVisable) {
		this.rootVisable = rootVisable;
	}

	/**
	 * 获取当前树形列表中已选中节点的节点ID
	 * @return ID
	 */
	@Override
	public Object getCurrentNodeId() {
		if (currentNodeId == null) {
			// The cache holds the id as text, so an id set as 100L comes back as the String "100"
			// in a new instance.
			currentNodeId = pageCache.get(String.format("%s.currentnodeid", pageId));
		}
		return currentNodeId;
	}

	/**
	 * 设置当前树形列表已选中节点的节点ID
	 * @param currentNodeId ID
	 */
	@Override
	public void setCurrentNodeId(Object currentNodeId) {
		this.currentNodeId = currentNodeId;
		this.updateNodeId = currentNodeId;
		// The id must be non-null because toString is called on it for the cache value.
		pageCache.put(String.format("%s.currentnodeid", pageId), currentNodeId.toString());
	}

	/**
	 * 是否点击树节点时自动触发树节点展开
	 * @return true - 树节点展开；false - 树节点不展开
	 */
	public boolean isNodeClickExpand() {
		return nodeClickExpand;
	}

	/**
	 * 设置是否点击节点后自动触发节点展开，节点展开后才展示子节点<br>
	 * @param nodeClickExpand true - 展开；false - 不展开
	 */
	public void setNodeClickExpand(boolean nodeClickExpand) {
		this.nodeClickExpand = nodeClickExpand;
	}

	/**
	 * 获取树形列表的默认查询层级
	 * @return 默认查询层级
	 */
	public int getDefaultQueryLevel() {
		return defaultQueryLevel;
	}

	/**
	 * 设置初始化树面板节点时的查询数据层级<br>
	 * @param defaultQueryLevel 默认查询层级，默认值：1
	 */
	public void setDefaultQueryLevel(int defaultQueryLevel) {
		this.defaultQueryLevel = defaultQueryLevel;
	}

	/**
	 * 树节点格式化参数<br>
	 * <blockquote>
	 * <code>例如：textFormat 可以设置为 “{name} {number}” </code>
	 * <code>则树上会显示： “A公司 001” </code><br>
	 * </blockquote>
	 * @return 树节点格式化参数
	 */
	public String getTextFormat() {
		return textFormat;
	}

	/**
	 * 设置树节点格式化参数<br>
	 * <blockquote>
	 * <code>例如：textFormat 可以设置为 “{name} {number}” </code>
	 * <code>则树上会显示： “A公司 001”。默认值：“{name}” </code><br>
	 * </blockquote>
	 * @param textFormat 树节点格式化参数
	 */
	public void setTextFormat(String textFormat) {
		this.textFormat = textFormat;
	}

	/**
	 * 树过滤条件<br>
	 * @return 树形面板过滤条件
	 */
	@Override
	public List<QFilter> getTreeFilter() {
		return treeFilter;
	}

	/**
	 * 设置树节点的过滤条件。 </br>
	 * @param treeFilter 过滤条件
	 */
	public void setTreeFilter(List<QFilter> treeFilter) {
		this.treeFilter = treeFilter;
	}

	/**
	 * 创建根节点
	 * @return 根节点实例
	 */
	public TreeNode createRootNode() {
		TreeNode node = new TreeNode();
		// Builds a root with the fixed rootNodeId, an empty parent id, an empty open child list
		// and a localized caption, and selects it. The node is not assigned to rootNode or cached
		// here; callers pass it to setRoot for that.
		node.setText(ResManager.loadKDString("全部", "TreeListModel_0", "bos-form-mvc", new Object[0]));
		node.setId(rootNodeId);
		node.setParentid("");
		node.addChildren(new ArrayList<>());
		node.setIsOpened(true);
		setCurrentNodeId(rootNodeId);
		return node;
	}

	/**
	 * 刷新某个指定节点。<br>
	 * 先触发插件的刷新节点事件，插件未提供子节点时按分组属性查询子节点。<br>
	 * @param nodeId 刷新树节点的节点ID
	 * @return TreeNode 树形节点实例
	 */
	@Override
	public TreeNode refreshNode(Object nodeId) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.refreshNode")) {
			span.addTag("nodeId", String.valueOf(nodeId));
			// getNode creates a fresh root when none is cached. An id not found in the tree
			// returns null straight away, before any filter or event work.
			TreeNode node = getNode(nodeId);
			if (node == null) {
				return node;
			}
			// Custom filters stored under "customTreeFilter" are appended to the in-memory
			// treeFilter on every call, then the combined list is saved.
			String customTreeFilter = pageCache.get("customTreeFilter");
			if (StringUtils.isNotBlank(customTreeFilter)) {
				List<QFilterDto> qFilterDtos = SerializationUtils
						.fromJsonStringToList(customTreeFilter, QFilterDto.class);
				for (QFilterDto qFilterDto : qFilterDtos) {
					treeFilter.add(QFilter.fromSerializedString(qFilterDto.getFilter()));
				}
			}

			List<QFilterDto> filters = new ArrayList<>(treeFilter.size());
			for (QFilter qFilter : this.treeFilter) {
				filters.add(new QFilterDto(qFilter.toSerializedString()));
			}
			// The combined list is saved under the "treeFilter" key so other code reading the page
			// cache sees the filters used for this refresh.
			this.pageCache.put("treeFilter", SerializationUtils.toJsonString(filters));

			// The plugin gets the first chance to supply children. Any non-null list it sets, even
			// an empty one, skips the group query below.
			RefreshNodeEvent e = new RefreshNodeEvent(this, nodeId);
			if (proxy != null) {
				proxy.fireRefreshNode(e);
			}
			List<TreeNode> list = e.getChildNodes();
			if (list == null) {
				list = getChildNodes(nodeId, node.getLongNumber());
			}

			// An empty result stores null children rather than an empty list.
			if (list.size() > 0) {
				node.setChildren(list);
			} else {
				node.setChildren(null);
			}
			// The refreshed node is part of rootNode's tree, so saving the whole root persists its
			// new children.
			pageCache.put(rootNodeCacheKey, SerializationUtils.toJsonString(rootNode));
			return node;
		}
	}

	/**
	 * 对多个指定节点触发刷新节点事件，并缓存根节点。<br>
	 * @see TreeListModel#refreshNode(Object nodeId)<br>
	 * @param nodeIds 节点ID列表
	 * @return 空的Map
	 */
	public Map<String, TreeNode> refreshNodes(List<Object> nodeIds) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.refreshNode")) {
			// A plugin proxy must be registered before this is called. The event carries all ids,
			// and only the plugin reacts to it.
			RefreshNodeEvent e = new RefreshNodeEvent(this, nodeIds);
			proxy.fireRefreshNode(e);

			Map<String, TreeNode> map = new HashMap<String, TreeNode>();

			pageCache.put(rootNodeCacheKey, SerializationUtils.toJsonString(rootNode));
			return map;
		}
	}

	/**
	 * 根据指定节点ID获取树节点；尚无根节点时创建根节点。
	 * @param nodeId -- 节点ID值
	 * @return 树节点
	 */
	private TreeNode getNode(Object nodeId) {
		if (getRoot() == null)
			return createRootNode();
		// Lookup is by the id's string form, so a Long 5 and the String "5" find the same node.
		return getRoot().getTreeNode(nodeId.toString());
	}

	/**
	 * 获取子树节点。
	 * @param parentId 父节点ID
	 * @param longNumber 父节点长编码
	 * @return 该父节点的子树节点列表
	 */
	private List<TreeNode> getChildNodes(Object parentId, String longNumber) {
		// With no group property or no parent id, the node gets no children.
		GroupProp group = getGroupProp();
		List<TreeNode> list;
		if (group == null || parentId == null) {
			list = new ArrayList<>();
		} else {
			IQuery query = QueryFactory.createQuery();
			if (isRootNode(parentId)) {
				// Top-level group nodes are queried with no parent id or long number. Their parent
				// id is then set to the root's id so that later lookups and removals attach them
				// under the root.
				list = query.getGroupNodes(group, getTreeFilter(), this.textFormat, null, null, this.queryParas);
				for (TreeNode treeNode : list) {
					treeNode.setParentid(parentId.toString());
				}
			} else {
				boolean existParentField = false;
				// Below the root, children are queried only when the group entity has a
				// ParentBasedataProp owned directly by its main entity. Otherwise every non-root
				// node gets an empty list.
				for (IDataEntityProperty prop : group.getEntityType().getProperties()) {
					if (prop.getParent() instanceof MainEntityType && prop instanceof ParentBasedataProp) {
						existParentField = true;
						break;
					}
				}
				if (!existParentField) {
					return new ArrayList<>();
				}

				list = query.getGroupNodes(group, getTreeFilter(), this.textFormat, parentId, longNumber, this.queryParas);
			}

		}
		return list;
	}

	/**
	 * 添加树形节点
	 * @param currNodeId 当前节点id
	 * @param newNode 添加的树节点
	 */
	public void addNode(Object currNodeId, TreeNode newNode) {
		// Uses the rootNode field directly, so the root must already be loaded, for example by
		// getRoot. The target id must exist in the tree.
		TreeNode currNode = this.rootNode.getTreeNode(currNodeId.toString());
		currNode.addChild(newNode);
		pageCache.put(rootNodeCacheKey, SerializationUtils.toJsonString(rootNode));
	}

	/**
	 * 删除树形节点
	 * @param node 树节点
	 * @param includeChild true - 删除子节点；false - 不删除子节点
	 */
	public void deleteNode(TreeNode node, boolean includeChild) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.deleteNode")) {
			removeNodeFromRoot(node, includeChild);
			pageCache.put(rootNodeCacheKey, SerializationUtils.toJsonString(rootNode));
		}
	}

	/**
	 * 删除多个树形节点
	 * @param nodeIds 需要删除的树形节点ID列表
	 * @param includeChild true - 删除子节点；false - 不删除子节点
	 */
	public void deleteNodes(List<String> nodeIds, boolean includeChild) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.deleteNodes")) {
			for (String nodeId : nodeIds) {
				// Each id is looked up and removed in turn. The tree is saved once, after all
				// removals.
				TreeNode node = this.rootNode.getTreeNode(nodeId);
				removeNodeFromRoot(node, includeChild);
			}
			pageCache.put(rootNodeCacheKey, SerializationUtils.toJsonString(rootNode));
		}
	}

	/**
	 * 从树形面板移除树形节点
	 * @param node 树形节点
	 * @param includeChild true - 删除子节点；false - 不删除子节点
	 */
	private void removeNodeFromRoot(TreeNode node, boolean includeChild) {
		String parentId = node.getParentid();
		TreeNode parentNode;
		// A blank parent id means the node hangs directly under the root.
		if (StringUtils.isBlank(parentId))
			parentNode = rootNode;
		else
			parentNode = rootNode.getTreeNode(parentId);
		if (includeChild) {
			// With includeChild, a parent id of "0" is removed from the root's children rather
			// than from a looked-up parent.
			if ("0".equals(parentId)) {
				rootNode.deleteChildNode(node.getId());
			} else {
				parentNode.deleteChildNode(node.getId());
			}
		} else {
			// Without includeChild, only a leaf is removed; a node that has children stays in the
			// tree.
			List<TreeNode> list = node.getChildren();
			if (list == null || list.size() == 0) {
				parentNode.deleteChildNode(node.getId());
			}
		}

		// If the node was the selected one, the selection moves to its parent id. This also
		// happens when the node stayed because it had children.
		if (node.getId() != null && node.getId().equals(getCurrentNodeId())) {
			setCurrentNodeId(parentId);
		}
	}

	/**
	 * 获取树形列表中当前树节点对应的列表过滤条件<br>
	 * @return 过滤条件
	 */
	@Override
	public QFilter getListFilter() {
		// No selection means no filter. The call also loads currentNodeId from the cache, so the
		// lines below can read the field.
		if (getCurrentNodeId() == null)
			return null;
		BuildTreeListFilterEvent args = new BuildTreeListFilterEvent(this, currentNodeId);
		// The plugin proxy must be registered. If the plugin cancels, the "isCacel" flag becomes
		// "true" and only its first filter is used, or null when it gave none.
		proxy.fireBuildTreeListFilter(args);
		if (args.isCancel()) {
			this.pageCache.put("isCacel", "true");
			if (!args.getFilters().isEmpty()) {
				return args.getFilters().get(0);
			}
			return null;
		}
		this.pageCache.put("isCacel", "false");
		GroupProp prop = getGroupProp();
		List<QFilter> filters = args.getFilters();
		// With no group property, or with the root selected, only the plugin's filters are
		// combined; an empty list gives null.
		if ((prop == null) || (isRootNode(currentNodeId))) {
			return joinAllQFiltersToAnd(filters);
		}

		Class<?> pkPropertyType = prop.getDynamicComplexPropertyType().getPrimaryKey().getPropertyType();
		// The group's primary key type decides the id type. For example, a Long key turns the
		// cached "100" into 100L, while any other type keeps the string. A non-numeric id with a
		// numeric key makes parseLong throw.
		boolean number = (pkPropertyType == Integer.TYPE) || (pkPropertyType == Integer.class)
				|| (pkPropertyType == Long.TYPE) || (pkPropertyType == Long.class);

		Object currNodeId = number ? Long.valueOf(Long.parseLong(String.valueOf(this.currentNodeId)))
				: this.currentNodeId.toString();
		// The node condition "<group property name> = id" is added to the event's own filter list
		// before the list is combined.
		filters.add(new QFilter(prop.getName(), "=", currNodeId));
		return joinAllQFiltersToAnd(filters);
	}

	private QFilter joinAllQFiltersToAnd(List<QFilter> qfilters) {
		// Duplicates are dropped by QFilter equality. The first remaining filter becomes the
		// result, and each later one is passed to its and method.
		List<QFilter> newQfilters = qfilters.stream().distinct().collect(Collectors.toList());
		QFilter qfilter = null;
		for (QFilter filter : newQfilters) {
			if (qfilter == null) {
				qfilter = filter;
			} else {
				qfilter.and(filter);
			}
		}
		return qfilter;
	}

	/**
	 * 列表控件删除分组节点<br>
	 * @param nodeIds 节点ID
	 * @return {@link kd.bos.entity.operate.result.OperationResult}中的删除操作结果
	 */
	public IOperationResult deleteGroup(Object[] nodeIds) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.deleteGroup")) {
			GroupProp prop = getGroupProp();
			// A group property must exist here. Custom groups are deleted through
			// BaseDataServiceHelper. Other groups run the first operation of type "delete" with a
			// non-blank key in the group basedata entity's operation list.
			if (prop.isCustom()) {
				BaseDataServiceHelper helper = new BaseDataServiceHelper();
				return helper.deleteFormGroup(nodeIds, prop);
			}
			String entityNumber = prop.getBaseEntityId();
			List<Map<String, Object>> operateList = EntityMetadataCache.getDataEntityOperate(entityNumber);
			String operationKey = "";
			for (Map<String, Object> map : operateList) {
				String type = (String) map.get("type");
				String key = (String) map.get("key");
				if (("delete".equals(type)) && (StringUtils.isNotBlank(key))) {
					operationKey = key;
					break;
				}
			}
			if (StringUtils.isNotBlank(operationKey)) {
				return OperationServiceHelper.executeOperate(operationKey, entityNumber, nodeIds,
						OperateOption.create());
			}

			// When no delete operation is configured, a failed result names the entity instead of
			// throwing.
			OperationResult result = new OperationResult();
			result.setSuccess(false);
			result.setMessage(String
					.format(ResManager.loadKDString("分组基础资料%s没有配置删除操作。", "TreeListModel_1", "bos-form-mvc", new Object[0]), new Object[] { entityNumber }));
			return result;
		}
	}

	/**
	 * 基础资料拖拽更新树节点
	 * @param currentId
	 * @param newParentId
	 * @param groupProp
	 * @return 更新成功（true）或失败（false）
	 */
	public boolean treeNodeUpdate(Object currentId, Object newParentId, GroupProp groupProp) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TreeListModel.treeNodeUpdate")) {
			// Both ids must be non-blank; otherwise false is returned without calling the service.
			if ((StringUtils.isNotBlank(newParentId)) && (StringUtils.isNotBlank(currentId))) {
				BaseDataServiceHelper helper = new BaseDataServiceHelper();
				return helper.treeNodeUpdate(currentId, newParentId, groupProp);
			}
			return false;
		}
	}

	/**
	 * 设置页面缓存对象pageCache
	 * @param pageCache
	 */
	public void setCache(IPageCache pageCache) {
		this.pageCache = pageCache;
	}

	private IPageCache getCache() {
		if (pageCache == null) {
			pageCache = new PageCache(this.pageId);
		}
		return pageCache;
	}

	/**
	 * @see kd.bos.entity.datamodel.ITreeModel
	 * @return 分组属性，不存在时返回null
	 */
	@Override
	public GroupProp getGroupProp() {
		// Returns the first GroupProp in the entity's property order. It is recomputed on every
		// call.
		for (IDataEntityProperty prop : dataEntityType.getProperties()) {
			if (prop instanceof GroupProp)
				return (GroupProp) prop;
		}
		return null;
	}

	/**
	 * 判断是否是根节点
	 * @param nodeId
	 * @return true - 是根节点；false - 非根节点
	 */
	private boolean isRootNode(Object nodeId) {
		if (getRoot() == null)
			return false;
		// Ids are compared as strings, so a numeric id matches a root id that has the same text.
		return getRoot().getId().compareTo(nodeId.toString()) == 0;
	}

	/**
	 * 注册列表插件代理proxy
	 * @param proxy
	 */
	public void setPluginProxy(ListViewPluginProxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * 获取查询参数
	 * @return 查询参数
	 */
	public Map<String, Object> getQueryParas() {
		return this.queryParas;
	}

	/**
	 * 设置查询参数
	 * @param queryParas 查询参数
	 */
	public void setQueryParas(Map<String, Object> queryParas) {
		this.queryParas = queryParas;
	}

	
	public boolean isGobackToRoot() {
		return gobackToRoot;
	}

	public void setGobackToRoot(boolean gobackToRoot) {
		this.gobackToRoot = gobackToRoot;
	}

	/** 批量添加树节点
	 * @param currNodeId
	 * @param newNodeList
	 */
	public void addNodes(Object currNodeId, List<TreeNode> newNodeList) {
		// Every new node is appended under the same parent, and the root is saved once at the end.
		TreeNode currNode = this.rootNode.getTreeNode(currNodeId.toString());
		for (TreeNode treeNode : newNodeList) {
			currNode.addChild(treeNode);
		}
		pageCache.put(rootNodeCacheKey, SerializationUtils.toJsonString(rootNode));
	}
}
