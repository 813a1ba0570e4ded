/*
 * Collects the changes that server code makes to a form's client view and turns them into the
 * ordered list of client actions for one response. Callers record control properties, control
 * method calls, lock, visibility and must-input states, focus, rule actions and entry row edits
 * into per-request buffers. getActionResult flushes those buffers in a fixed order through
 * queueExistsActions, returns a copy of the action list and clears it. Grid, tree and filter-grid
 * view state and control metadata such as status and lock flags live in maps loaded from and
 * written back to the page cache, and resetActions leaves them untouched. Control proxies
 * registered per control class, here the embedded sub-entry proxy, add their own control states
 * and row numbers and are reset together with this object.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ICallParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.ControlViewProxy;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EmbedSubEntryViewProxy;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * resetActions recreates the buffer fields after every flush. It does not touch controlViewStates,
 * controlMetaState, _actions, the lock and visible state maps, the stop sets or lazySummaryGrid.
 */
@SdkPublic
public class ClientViewProxy implements IClientViewProxy {

    public static final String FS_DISABLED = "disabled";
    public static final String FS_VISIBLE = "visible";
	 private final static Log log = LogFactory.getLog(ClientViewProxy.class);

	/**
	 * Key of the list of per-row field states that getEntryField nests inside an entry's control
	 * state map.
	 */
	private final static String FIELDSTATES = "fieldstates";
	private final static String SET_FOCUS = "setFocus";
	private final static String ACTION = "action";
	private final static String ACTON_NAME = "actonName";
	private final static String ACTON_ARG = "actonArg";

	/**
	 * Tag names for trace spans. Most methods open a span only when EntityTracer reports realtime
	 * tracing, but removeAction, getActionResult and clearControlsState always open one and only
	 * add tags conditionally.
	 */
	private static final String SPAN_TYPE_CLIENTVIEW = "clientview";
    private static final String SPAN_PARAM_ACTION = "action";
    private static final String SPAN_PARAM_PARAMS = "params";
    private static final String SPAN_PARAM_KEY = "key";
    private static final String SPAN_PARAM_PROP = "property";
    private static final String SPAN_PARAM_ENTRYKEY = "entryKey";
    private static final String SPAN_PARAM_RESULT = "result";

    /**
     * View state per control key, such as grid selection, tree checks and filter conditions,
     * looked up ignoring case. Restored from the page cache in the constructor and written back by
     * saveViewStates.
     */
    private Map<String, Object> controlViewStates;

	/**
	 * Control state maps sent as the 'u' action, in first-use order. Each map is also indexed in
	 * _dctControlsStates, so repeated property sets on one key merge into one map.
	 */
	private List<Map<String, Object>> _controlsState;
	/**
	 * Ordinary control method calls in call order. They are flushed together as one
	 * InvokeControlMethod action that is not merged with others.
	 */
	private List<CallParameter> _methodCalls;
	/**
	 * Collapsible calls keyed by key|method|argument count. A later put replaces the value but
	 * keeps the position of the first put, because this is a LinkedHashMap.
	 */
	private Map<String, CallParameter> _mergeMethodCalls;
	/**
	 * Calls from preInvokeControlMethod, flushed first of all buffers in queueExistsActions.
	 */
	private List<CallParameter> _premethodCalls;
	private List<Map<String, Object>> _ruleActions;
	/**
	 * Row data per entry key, keyed by row key or row index, which lets setEntryFieldValue patch a
	 * cell inside a held row. It is null until first needed and reset to null by resetActions.
	 */
	private Map<String, Map<Object, List<Object>>> _entryDataRows;
    /**
     * Outgoing actions, each a map with 'a' as the action name and 'p' as its parameter list. It
     * is only emptied by getActionResult after copying.
     */
    private List<Object> _actions = new ArrayList<>();
    /**
     * Index from action name to its map in _actions, so the merging addAction keeps one action per
     * name. The non-merge path bypasses this index.
     */
    private Map<String, Map<String, Object>> _dctactions;
	/**
	 * Case-insensitive index of control state maps by control key, and of entry field states by
	 * 'entryKey.row.fieldKey'.
	 */
	private Map<String, Map<String, Object>> _dctControlsStates;
	private Map<String, Object> _focusControl;
	private IPageCache pageCache;
	private Map<String, Object> _lockStates;
	private Map<String, Object> _visibleStates;
	/**
	 * One 'lock' call per control key, built up by setLockState.
	 */
	private List<CallParameter> lockCalls;
	/**
	 * One 'visible' call per control key, built up by setVisibleState.
	 */
	private List<CallParameter> visibleCalls;
	// 不要重复提醒的类集合。如：只需要弹出一次提示框
    private Set<String> noRepeatNotifications = new HashSet<>(10);

    /**
     * One 'setMustInput' call per control key, built up by setMustInputState.
     */
    private List<CallParameter> mustInputStates;
	/**
	 * Entry keys for which appendRow, insertRow, updateEntryRowData, setEntryFieldValue and
	 * updateCellFmt return without doing anything.
	 */
	private Set<String> stopUpdateCellEntrys = new HashSet<>();
	/**
	 * Entry keys for which deleteRows skips its follow-up selection and focus steps.
	 */
	private Set<String> stopSelectRowEntrys = new HashSet<>();

	// 表体分录分屏锁定
	private List<CallParameter> flexSplitLockStates = new ArrayList<>();

	/**
	 * Metadata per control key, such as status, lock flags and column properties. It is persisted
	 * in the page cache under CONTROLMETASTATE, mostly on each single set.
	 */
	private Map<String, Map<String, Object>> controlMetaState;
	private static final String CONTROLMETASTATE = "controlMetaState";

	//延迟加载表体汇总
	private transient Set<String> lazySummaryGrid = new HashSet<>();

	//控件特定方法缓存代理
	private Map<Class<?>, ControlViewProxy> controlViewProxy = new HashMap<>(10);

	/**
	 * Chooses between appendRows and appendRowsNoFocus in appendRow. The constructor sets it to
	 * true.
	 */
	private boolean privateNewRowAutoFocus;

	/**
	 * Page-cache key of the serialized controlViewStates; innerLoadViewStates reads the same
	 * literal.
	 */
	static final String CONTROL_STATES = "controlstates";

	/**
	 * Same as the two-argument form with a null form view, which is handed on to the embedded
	 * sub-entry proxy.
	 */
	public ClientViewProxy(IPageCache pageCache)
	{
		this(pageCache,null);
	}
	/**
	 * pageCache must be assigned before the two load steps, which both read from it. The proxies
	 * are registered last; at the resetActions call the proxy map is still empty, since it is
	 * filled in by initControlViewProxy.
	 */
	public ClientViewProxy(IPageCache pageCache, IFormView formView) {
		this.pageCache = pageCache;
		controlViewStates = new CaseInsensitiveMap();
		_lockStates = new HashMap<String, Object>();
		_visibleStates = new HashMap<String, Object>();
		// 默认新增自动聚焦值为true
		setNewRowAutoFocus(true);
		// 重置数据
		resetActions();
		// 恢复viewstate缓存
		innerLoadViewStates();
		// 恢复控件元数据缓存
		innerLoadControlMetaState();
		//初始化控件代理
		initControlViewProxy(formView);
	}

	/**
	 * Called after each flush in queueExistsActions. It also clears the notification record, so
	 * addNotificationMsg can add a message again after a flush.
	 */
	public final void resetActions() {
		_controlsState = new ArrayList<Map<String, Object>>();
		_methodCalls = new ArrayList<CallParameter>();
		_mergeMethodCalls = new LinkedHashMap<>();
		lockCalls = new ArrayList<CallParameter>();
		visibleCalls = new ArrayList<CallParameter>();
		_premethodCalls = new ArrayList<CallParameter>();
		_dctControlsStates = new CaseInsensitiveMap();
        _dctactions = new HashMap<String, Map<String, Object>>();
		_focusControl = null;
		this._entryDataRows = null;
		_ruleActions = new ArrayList<>();
		flexSplitLockStates = new ArrayList<>();
		noRepeatNotifications = new HashSet<>(3);

		mustInputStates = new ArrayList<CallParameter>();
        //控制数据重置clear动作在此处统一执行
		controlViewProxy.values().forEach(ControlViewProxy:: resetActions);

	}

	@Override
	public final void setFocus(Map<String, Object> para) {
		_focusControl = para;

        if(EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, SET_FOCUS)) {
                span.addLocaleTag(SPAN_PARAM_PARAMS, para);
            }
        }
	}

	/**
	 * 移除已添加的动作
	 * @param actionName 待移除的动作
	 */
	@Override
    public final void removeAction(String actionName){

	    try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "removeAction")){

            if(span.isRealtime()){
                span.addTag(SPAN_PARAM_ACTION,actionName);
            }

            Map<String, Object> action = this._dctactions.get(actionName);
            if (action != null) {
                this._dctactions.remove(actionName);
                this._actions.remove(action);
            }

            // 如果是提示框类型的，清理无重复名单，允许下次再提示
            if ("ShowNotificationMsg".equals(actionName)) {
                this.noRepeatNotifications.clear();
            }
        }

    }

	/**
	 * 添加动作
	 * @param actionName 动作名称
	 * @param param 动作参数
	 */
	@Override
	public final void addAction(String actionName, Object param)
	{

		if(EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "addAction")) {
                span.addTag(SPAN_PARAM_ACTION, actionName);
                span.addLocaleTag(SPAN_PARAM_PARAMS, param);
            }
        }

		Map<String, Object> action = null;
		// 先看是否有缓冲
		if (this._dctactions.containsKey(actionName)) {
			action = this._dctactions.get(actionName);
			// 窗口标题不缓冲
			if (actionName.equalsIgnoreCase("setFormTitle") || actionName.equalsIgnoreCase("setInnerTitle")) {
				setFormOrInnerTitle(actionName, param);
				return;
			}
		}
		List<Object> paras;
		if (action == null) {
			action = new HashMap<String, Object>();
			this._dctactions.put(actionName, action);
			action.put("a", actionName);
			this._actions.add(action);
		}
		if (!action.containsKey("p")) {
			paras = new ArrayList<Object>();
			action.put("p", paras);
		}
		else {
			paras = (List<Object>) action.get("p");
		}
		// 添加新的参数
		if (param instanceof List) {
			List<Object> p = (List<Object>) param;
			for (int i = 0; i < p.size(); i++) {
				paras.add(p.get(i));
			}
		}
		else {
			paras.add(param);
		}
		// 这些动作的状态还需在后台缓存之后方便开发人员取用
		cacheLockState(actionName, param);
	}

	// 带回调动作
	public final void addAction(String actionName, Object param, String callbackid) {
		if (StringUtils.isBlank(callbackid)) {
			this.addAction(actionName, param);
		}
		else {
			Object newparam = null;
			Map<String, Object> jcallback = new HashMap<String, Object>();
			jcallback.put("callbackid", callbackid);
			if (param == null) {
				List<Object> p = new ArrayList<Object>();
				p.add(jcallback);

				newparam = p;
			}
			else
			{
				// This check must come before the List case because a CallParameterCollection is
				// itself a List; this way it is copied instead of being changed in place.
				if (param instanceof CallParameterCollection) {
					List<Object> p = new ArrayList<Object>();
					p.add(jcallback);
					p.addAll((List<Object>) param);

					newparam = p;
				}
				else if (param instanceof List) {
					((List) param).add(0, jcallback);
					newparam = param;
				}
				else if (param instanceof Map) {
					((Map) param).put("callbackid", callbackid);
					newparam = param;
				}
				else
				{
					List<Object> pp = new ArrayList<Object>();
					pp.add(jcallback);
					pp.add(param);

					newparam = pp;
				}
			}
			addAction(actionName, newparam);
		}
	}

	/**
	 * With isMerge false, each call appends a new {a, p} action that is not registered in
	 * _dctactions. Several InvokeControlMethod actions can therefore coexist, one per flushed
	 * buffer. Title actions still take the overwrite path and add nothing else. Only
	 * InvokeControlMethod reaches cacheLockState here, and it receives the freshly filled
	 * parameter list.
	 */
	private final void addAction(String actionName, Object param, boolean isMerge) {
		// 这些不会冲突，可以进行合并，而对于不同行，相同的方法名称，就不可以进行合并了
		if (isMerge) {
			addAction(actionName, param);
		}
		else
		{
			Map<String, Object> action = null;
			// 窗口标题不缓冲
			if (actionName.equalsIgnoreCase("setFormTitle") || actionName.equalsIgnoreCase("setInnerTitle")) {
				setFormOrInnerTitle(actionName, param);
				return;
			}

			List<Object> paras;
			if (action == null) {
				action = new HashMap<String, Object>();
				action.put("a", actionName);
				this._actions.add(action);
			}
			if (!action.containsKey("p")) {
				paras = new ArrayList<Object>();
				action.put("p", paras);
			}
			else {
				paras = (List<Object>) action.get("p");
			}
			// 添加新的参数
			if (param instanceof List) {
				List<Object> p = (List<Object>) param;
				for (int i = 0; i < p.size(); i++) {
					paras.add(p.get(i));
				}
			}
			else {
				paras.add(param);
			}

			if ("InvokeControlMethod".equals(actionName)) {
				cacheLockState(actionName, paras);
			}
		}
	}

	/**
	 * 汇总已缓存的动作并返回，返回后清空动作队列
	 * @return 动作结果
	 */
	@Override
    public final List<Object> getActionResult() {

	    // Direct addAction calls land in _actions at once, while buffered states and calls join it
	    // only at a flush: here, or earlier in deleteRows and setEntryFieldValue. View state is
	    // saved before copying. A copy is returned because _actions is cleared right after.
	    try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "getActionResult")) {

            queueExistsActions();
            this.saveViewStates();
            // 拷贝动作列表后清空
            List<Object> acts = new ArrayList<Object>();
            acts.addAll(this._actions);

            _actions.clear();
            if (span.isRealtime()) {
                span.addLocaleTag("actions", acts);
            }
            return acts;
        }
    }
	/**
	 * Flush order: pre-invoked calls, control states 'u', each proxy's states, ordinary plus
	 * merged calls, lock, flex-split lock, visibility, rule actions, focus, must-input. Pre-calls,
	 * 'u', rule actions and focus use the merging addAction, so they join any earlier action of
	 * that name. The other call groups each become a separate InvokeControlMethod action.
	 */
	private void queueExistsActions() {
		//添加预调用控件动作
		if (!_premethodCalls.isEmpty()) {
			addAction("InvokeControlMethod", _premethodCalls);
		}

		// 添加控件状态变化
		if (!(_controlsState.isEmpty())) {
			addAction("u", _controlsState);
		}

		//控制扩展的控件动作
		if (!controlViewProxy.isEmpty()) {
			controlViewProxy.values().forEach(control -> {
				List<Map<String, Object>> controlsState = control.getControlsState();
				if(controlsState != null && !controlsState.isEmpty())
					addAction("u", controlsState );
			});
		}

		// 添加控件方法调用
		if (!((_methodCalls.isEmpty())) || !(_mergeMethodCalls.isEmpty())) {
			// Merged calls are appended after the ordinary calls, so a collapsed setFocus or
			// setSelectedDataInfo is sent after every unmerged call of the same flush.
			for (CallParameter cp : _mergeMethodCalls.values()) {
				this._methodCalls.add(cp);
			}

			addAction("InvokeControlMethod", _methodCalls, false);
		}

		// 添加锁定
		if (!(lockCalls.isEmpty())) {
			addAction("InvokeControlMethod", lockCalls, false);
		}

		if (!(flexSplitLockStates.isEmpty())) {
			addAction("InvokeControlMethod", flexSplitLockStates, false);
		}
		// 添加可见性
		if (!(visibleCalls.isEmpty())) {
			addAction("InvokeControlMethod", visibleCalls, false);
		}

		if (!(_ruleActions.isEmpty())) {
			addAction("callClientAction", _ruleActions);
		}

		if (_focusControl != null) {
			addAction("setFocus", _focusControl);
		}

		if (!mustInputStates.isEmpty()) {
			addAction("InvokeControlMethod", mustInputStates, false);
		}
		// Without this reset, a second flush in the same request, such as getActionResult after
		// deleteRows, would send every buffered call again.
		this.resetActions();
	}

	// 针对窗口标题处理
	private void setFormOrInnerTitle(String actionName, Object param) {
		Map<String, Object> action = null;
		List<Object> paras;
		// 仅覆盖已缓冲的动作参数
		if (this._dctactions.containsKey(actionName)) {
			action = this._dctactions.get(actionName);
			paras = new ArrayList<Object>();
			// 添加新的参数
			if (param instanceof List) {
				List<Object> list = (List<Object>) param;
				for (Object it : list) {
					paras.add(it);
				}
			}
			else {
				paras.add(param);
			}

			action.put("p", paras);
		}
	}


	/**
	 * Returns the single state map for a control key. On first use it creates the map with 'k' set
	 * and registers it both in the index and in the outgoing 'u' list. The index ignores case, so
	 * 'Name' and 'name' share one map.
	 */
	private Map<String, Object> getControlState(String key) {
		Map<String, Object> controlState = null;
		if ((controlState = this._dctControlsStates.get(key)) == null) {
			controlState = new HashMap<String, Object>();
			controlState.put("k", key);
			this._dctControlsStates.put(key, controlState);
			this._controlsState.add(controlState);
		}
		return controlState;
	}

	/**
	 * Field state inside an entry, indexed in the same map as control states. For example, entry
	 * 'e1', row 3, field 'qty' is indexed as 'e1.3.qty' and appended to e1's FIELDSTATES list as
	 * {k: qty, r: 3}. setEntryFieldProperty uses row -1 for column-wide properties.
	 */
	private Map<String, Object> getEntryField(String entryKey, String fldKey, int rowIndex) {
		Map<String, Object> field;
		String key = entryKey + "." + rowIndex + "." + fldKey;
		if ((field = this._dctControlsStates.get(key)) == null) {
			Map<String, Object> entry = this.getControlState(entryKey);
			if (!entry.containsKey(FIELDSTATES)) {
				entry.put(FIELDSTATES, new ArrayList<Map<String, Object>>());
			}
			List<Map<String, Object>> entryfieldStates = (List<Map<String, Object>>) entry.get(FIELDSTATES);
			field = new HashMap<String, Object>();

			field.put("k", fldKey);
			field.put("r", rowIndex);
			this._dctControlsStates.put(key, field);

			entryfieldStates.add(field);
		}
		return field;
	}

	/**
	 * Replaces any earlier value under the case-insensitive key. The value reaches the page cache
	 * at the next saveViewStates.
	 */
	public void postBack(String key, Object state) {
	    if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "postBack")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag("state", state);
            }
        }
		controlViewStates.put(key, state);

	}

	/**
	 * 获取界面上viewstate的数据
	 * @param key 控件key
	 * @return 控件之前保存的状态
	 */
	public Object getViewState(String key) {

		Object result = controlViewStates.get(key);

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "getViewState")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_RESULT, result);

            }
        }
        return result;
	}

    /**
     * 获取控件锁定状态
     */
    public Object getLockState(String key) {
        Object result = this._lockStates.get(key);

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "getLockState")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_RESULT, result);

            }
        }
        return result;

	}
	/**
	 * 设置单元格锁定状态，按控件key和策略归并后发送lock方法
	 */
	public void setLockState(String key, Object value) {

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setLockState")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_PARAMS, value);

            }
        }
        String policy = (String) ((Map<String, Object>) value).get("o");
		String k = (String) ((Map<String, Object>) value).get("k");
		Integer r = (Integer) ((Map<String, Object>) value).get("r");
		boolean l = (boolean) ((Map<String, Object>) value).get("l");
		Map<String, Object> policyMap = null;
		CallParameter para = null;
		// Control keys are compared case-sensitively here, unlike getCallParameterFirst.
		for (CallParameter cp : lockCalls) {
			if(key.equals(cp.getkey()))
			{
				para = cp;
				break;
			}
		}
		if(para == null){
			para = new CallParameter();
			List<Map<String, Object>> args = new ArrayList<>();
			para.setargs(new Object[]{args});
			para.setkey(key);
			para.setmethodname("lock");
			this.lockCalls.add(para);
		}
		List<Map<String, Object>> lockStates = (List<Map<String, Object>>) para.getargs()[0];
		for (Map<String, Object> p : lockStates) {
			if(p.get("o").equals(policy))
			{
				policyMap = p;
				break;
			}

		}
		if(policyMap == null){
			policyMap = new HashMap<>();
			policyMap.put("o", policy);
			policyMap.put("v", new ArrayList<Map<String, Object>>());
			lockStates.add(policyMap);
		}
		List<Map<String, Object>> lockMap = (List<Map<String, Object>>) policyMap.get("v");
		Map<String, Object> fieldMap = null;
		for (Map<String, Object> map : lockMap) {
			String kString = (String) map.get("k");
			boolean bl = (boolean) map.get("l");
			if (StringUtils.equals(kString, k) && bl == l) {
				fieldMap = map;
				break;
			}
		}
		if(fieldMap == null){
			fieldMap = new HashMap<>();
			fieldMap.put("k", k);
			fieldMap.put("l", l);
			fieldMap.put("r", new HashSet<>());
			lockMap.add(fieldMap);
		}
		Set<Integer> rows = (Set<Integer>) fieldMap.get("r");
		if(rows == null){
			rows = new HashSet<>();
			fieldMap.put("r", rows);
		}
		rows.add(r);
	}
	/**
	 * Builds one 'unlockCells' call per entry key. args[0] holds one {k: set of column keys, r:
	 * row} map per row, and repeated calls for the same row union their keys. A row of -1 instead
	 * removes every buffered call for this key. 'r' must be non-null, and 'k' must be a Set
	 * whenever r is not -1.
	 */
	public void setFlexSplitLockState(String key, Object value){
        if(EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setFlexSplitLockState")) {
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_PARAMS, value);

            }
        }
		Set<Object> k = (Set<Object>) ((Map<String, Object>) value).get("k");
		Integer r = (Integer) ((Map<String, Object>) value).get("r");
		if (r == -1) {
			flexSplitLockStates.removeIf(callParameter -> key.equals(callParameter.getkey()));
			return;
		}
		CallParameter para = null;
		Map<String, Object> rowMap = null;
		for (CallParameter cp : flexSplitLockStates) {
			if(key.equals(cp.getkey()))
			{
				para = cp;
				break;
			}
		}

		if(para == null){
			para = new CallParameter();
			List<Map<String, Object>> args = new ArrayList<>();
			para.setargs(new Object[]{args});
			para.setkey(key);
			para.setmethodname("unlockCells");
			this.flexSplitLockStates.add(para);
		}

		List<Map<String, Object>> lockStates = (List<Map<String, Object>>) para.getargs()[0];

		for (Map<String, Object> p : lockStates) {
			if(p.get("r").equals(r))
			{
				rowMap = p;
				break;
			}

		}
		if(rowMap == null){
			rowMap = new LinkedHashMap<>();
			rowMap.put("k", new HashSet<>());
			rowMap.put("r", r);
			lockStates.add(rowMap);
		}

		Set<Object> dataIndex = (Set<Object>) rowMap.get("k");
		if(dataIndex == null){
			dataIndex = new HashSet<>();
			rowMap.put("k", dataIndex);
		}
		dataIndex.addAll(k);
	}
	public Object getVisibleState(String key) {
        Object result =this._visibleStates.get(key);
        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "getVisibleState")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_RESULT, result);

            }
        }
        return result;

	}
	/**
	 * 设置控件可见性状态，按控件key和策略归并后发送visible方法
	 * 参数中r为空时设置整列，否则按行设置
	 */
    @SuppressWarnings("unchecked")
	public void setVisibleState(String key, Object value) {

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setVisibleState")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_PARAMS, value);
            }

        }

        String policy = (String) ((Map<String, Object>) value).get("o");
        List<String> k = (List<String>) ((Map<String, Object>) value).get("k");
        Object row = ((Map<String, Object>) value).get("r");
		boolean vi = (boolean) ((Map<String, Object>) value).get("vi");
		CallParameter para = null;
		for (CallParameter cp : visibleCalls) {
			if(key.equals(cp.getkey()))
			{
				para = cp;
				break;
			}
		}
		if(para == null){
			para = new CallParameter();
			List<Map<String, Object>> args = new ArrayList<>();
			para.setargs(new Object[]{args});
			para.setkey(key);
			para.setmethodname("visible");
			this.visibleCalls.add(para);

		}

		List<Map<String, Object>> visibleStates = (List<Map<String, Object>>) para.getargs()[0];
		Map<String, Object> policyMap = null;
		for (Map<String, Object> p : visibleStates) {
			String oString = (String) p.get("o");
			if(StringUtils.equals(oString, policy)) {
			policyMap = p;
			break;
		}
	}
		if(policyMap == null) {
			policyMap = new HashMap<>();
			policyMap.put("o", policy);
			policyMap.put("v", new ArrayList<Map<String, Object>>());
			visibleStates.add(policyMap);
	}
		List<Map<String, Object>> visibleMap = (List<Map<String, Object>>) policyMap.get("v");
		if(visibleMap == null) {
		visibleMap = new ArrayList<>(10);
	}
		// 不分行时,只要之前存在着,则先将原有的删除掉
		if (row == null) {
			for (Map<String, Object> map : visibleMap) {
				List<String> tempProps = (List<String>) map.get("k");
			if(tempProps != null && k != null)
				tempProps.removeAll(k);
			}
			// 再插入新的,可以插入相同的元素
			List<String> props = null;
			for (Map<String, Object> map : visibleMap) {
				boolean  bl = (boolean) map.get("vi");
			if(bl == vi) {
					props = (List<String>) map.get("k");
					break;
		}
	}
			if(props == null) {
				props = new ArrayList<>();
				Map<String, Object> fieldMap = new HashMap<>();
				fieldMap.put("k", props);
				fieldMap.put("vi", vi);
				visibleMap.add(fieldMap);
	}
		if(k != null) {
				props.addAll(k);
			}
		}
		else {
			// With a row, each key gets a {k, vi, r} entry and the row joins its set. The lookup
			// map keeps the last entry per key, and a key whose last entry has the other 'vi' flag
			// gets a new entry.
			Map<String, Map<String, Object>> tempKeyMap = new HashMap<>(16);
			for (Map<String, Object> map : visibleMap) {
				String kString = (String) map.get("k");
				tempKeyMap.put(kString, map);
			}
			for (String ctlKey : k) {
				Map<String, Object> fieldMap = tempKeyMap.get(ctlKey);
				boolean newKeyMap = true;
				if(fieldMap != null) {
					boolean v = (boolean) fieldMap.get("vi");
					if(v == vi) {
						newKeyMap = false;
					}
				}
				if (newKeyMap) {
					fieldMap = new HashMap<>();
					fieldMap.put("k", ctlKey);
					fieldMap.put("vi", vi);
					fieldMap.put("r", new HashSet<>());
					visibleMap.add(fieldMap);
				}
				Set<Integer> rows = (Set<Integer>) fieldMap.get("r");
				if(rows == null){
					rows = new HashSet<>();
					fieldMap.put("r", rows);
				}
				rows.add((Integer) row);
			}
		}

	}


	/**
	 * 清理界面上的viewstate
	 */
	@Override
    public void clearControlsState() {
	    // Replaces all view state with an empty map and saves immediately, overwriting the cached
	    // copy. When nothing is held in memory, nothing happens.
	    try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "clearControlsState")){
            if (controlViewStates.size() > 0) {
                controlViewStates = new CaseInsensitiveMap();
                saveViewStates();
            }
        }

    }

	/**
	 * Rule actions are sent together as one callClientAction action at the flush, each as {r:
	 * index, ai: id}, in call order.
	 */
	public void addRuleAction(String ruleActionId, int index) {
        Map<String, Object> map = new HashMap<>();
        map.put("r", index);
        map.put("ai", ruleActionId);
        _ruleActions.add(map);

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "addRuleAction")){
                span.addTag("ai", ruleActionId);
                span.addTag("r", String.valueOf(index));
            }

        }
	}

	@Override
	public final void preInvokeControlMethod(String key, String methodName, Object... parameters) {
		CallParameter newPara = new CallParameter();
		newPara.setargs(parameters);
		newPara.setkey(key);
		newPara.setmethodname(methodName);
		this._premethodCalls.add(newPara);
        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "preInvokeControlMethod")){
                span.addLocaleTag(SPAN_PARAM_PARAMS, newPara);

            }
        }

	}

	public final boolean getNewRowAutoFocus() {
		return privateNewRowAutoFocus;
	}
	public final void setNewRowAutoFocus(boolean value) {
		privateNewRowAutoFocus = value;
	}

	/**
	 * Removes buffered row-structure calls for one entry from _methodCalls, with the key matched
	 * case-sensitively. Walking from the end keeps indexes valid during removal.
	 * appendRowsNoFocus, merged calls and the other buffers are left alone.
	 */
	public void clearEntryRowActions(String entryKey) {
		Set<String> clearActionName = new HashSet<>(6);
		clearActionName.add("insertRow");
		clearActionName.add("appendRows");
		clearActionName.add("deleteRows");
		clearActionName.add("deleteRow");
		clearActionName.add("moveDown");
		clearActionName.add("moveUp");
		clearActionName.add("setTop");
		clearActionName.add("setBottom");
		for (int i=_methodCalls.size() - 1;i >= 0;i--) {
			CallParameter callParameter = _methodCalls.get(i);
			if (StringUtils.equals(callParameter.getkey(),entryKey) && clearActionName.contains(callParameter.getmethodname())) {
				_methodCalls.remove(i);
			}
		}
	}
	@Override
    public final void appendRow(String entryKey, List<Object> rowData)
	{
		if (isStopUpdateCell(entryKey)) {
			return;
		}

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "appendRow")){
                span.addTag(SPAN_PARAM_KEY, entryKey);
                span.addLocaleTag(SPAN_PARAM_PARAMS, rowData);
            }

        }
		// 判断entryKey是否存在于_controlstate中
		Map<String, Object> entryState = _dctControlsStates.get(entryKey);
		if (entryState != null) {
			// 判断entryState中是否包含data
			Map<String, Object> data = (Map<String, Object>) entryState.get("data");
			if (data != null) {
				List<Object> rows = (List<Object>) data.get("rows");
				// 判断是否是分页，需要替换数据
				int seq = (int) rowData.get(1);
				int pageRows = (int) data.get("pagerows");
				int pageIndex = (int) data.get("pageindex");
				boolean isSplitPage = (boolean) data.get("isSplitPage");
				if (isSplitPage) {
					// 插入行数在此页面，则覆盖
					if ((pageIndex - 1) * pageRows < seq
							&& seq <= pageIndex * pageRows) {
						if (rows.size() >= seq - (pageIndex - 1) * pageRows) {
							rows.set(seq - (pageIndex - 1) * pageRows - 1, rowData);
						} else {
							rows.add(rowData);
						}
					}
				} else {
					// 不分页，直接追加
					rows.add(rowData);
				}
				{
					// The row is recorded even when it lies off the current page.
					Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
					entryRows.put(seq - 1, rowData);
				}
			} else {
				// The auto-focus flag is read on each call, so changing it mid-request starts a
				// second batch under the other method name.
				String methodName = getNewRowAutoFocus() ? "appendRows" : "appendRowsNoFocus";
				CallParameter para = getCallParameterFirst(_methodCalls, entryKey, methodName);
				// 判断MethodCall是否存在于_methodCalls中
				if (para == null) {
					List<Object> rows = new ArrayList<Object>();
					rows.add(rowData);
					// 不存在就新增
					CallParameter newPara = new CallParameter();
					newPara.setargs(new Object[] { rows });
					newPara.setkey(entryKey);
					newPara.setmethodname(methodName);
					fillEntryPr(newPara);
					para = newPara;
					this._methodCalls.add(para);
				} else {
					// 存在就修改
					List<Object> rows = (List<Object>) para.getargs()[0];
					rows.add(rowData);
				}

				{
					Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
					int seq = (int) rowData.get(1);
					entryRows.put(seq - 1, rowData);
				}
			}
		} else {
			String methodName = getNewRowAutoFocus() ? "appendRows" : "appendRowsNoFocus";
			CallParameter para = getCallParameterFirst(_methodCalls, entryKey, methodName);
			// 判断MethodCall是否存在于_methodCalls中
			if (para == null) {
				List<Object> rows = new ArrayList<Object>();
				rows.add(rowData);
				// 不存在就新增
				CallParameter newPara = new CallParameter();
				newPara.setargs(new Object[] { rows });
				newPara.setkey(entryKey);
				newPara.setmethodname(methodName);
				fillEntryPr(newPara);
				para = newPara;
				this._methodCalls.add(para);
			} else {
				// 存在就修改
				List<Object> rows = (List<Object>) para.getargs()[0];
				rows.add(rowData);
			}

			{
				Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
				int seq = (int) rowData.get(1);
				entryRows.put(seq - 1, rowData);
			}
		}
	}

	public final void insertRow(String entryKey, int row, List<Object> rowData) {
		insertRow(entryKey, row, rowData, false);
	}

	@Override
	public final void insertRow(String entryKey, int row, List<Object> rowData, boolean insertBehind) {
		if (isStopUpdateCell(entryKey)) {
			return;
		}

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "insertRow")){
                span.addTag(SPAN_PARAM_KEY, entryKey);
                span.addTag("index", String.valueOf(row));
                span.addLocaleTag(SPAN_PARAM_PARAMS, rowData);

            }
        }
		{
			Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
			CallParameter para = getCallParameterFirst(_methodCalls, entryKey, "insertRow");
			if (para == null) {

				List<Object> rows = new ArrayList<Object>();
				rows.add(rowData);
				CallParameter newPara = new CallParameter();
				newPara.setargs(new Object[] { row, rows, insertBehind });
				newPara.setkey(entryKey);
				newPara.setmethodname("insertRow");
				fillEntryPr(newPara);
				para = newPara;
				this._methodCalls.add(para);
			}
			else {
				List<Object> rows = (List<Object>) para.getargs()[1];
				rows.add(rowData);
			}

			Object rowKey = rowData.get(0);

			entryRows.put(rowKey, rowData);
		}
	}

	/**
	 * Queues nothing; it only replaces the held row under rowData[0], so later setEntryFieldValue
	 * calls for that row write into this list. The row argument is used for tracing only.
	 */
	public final void updateEntryRowData(String entryKey, int row, List<Object> rowData) {
		if (isStopUpdateCell(entryKey)) {
			return;
		}

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "updateEntryRowData")){
                span.addTag(SPAN_PARAM_ENTRYKEY, entryKey);
                span.addTag("row", String.valueOf(row));
                span.addLocaleTag(SPAN_PARAM_PARAMS, rowData);

            }
        }
		{
			Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
			Object rowKey = rowData.get(0);

			entryRows.put(rowKey, rowData);
		}
	}

	@Deprecated
	public void deleteRows(String entrykey, int[] rows) {
		deleteRows(entrykey, rows, rows.length);
	}

	@Override
    public void deleteRows(String entrykey, int[] rows, int currRowsCount) {
		this.invokeControlMethod(entrykey, "deleteRows", new Object[] { rows });
		if (isStopSelectRow(entrykey)) {
			return;
		}
		int minIndex = 0;
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] < rows[minIndex]) {
				minIndex = i;
			}
		}
		int iFocusIndex = -1;
		if (rows[minIndex] > 0) {
			iFocusIndex = rows[minIndex] - 1;
		}
		else if ((rows[minIndex] == 0) && (currRowsCount > 0)) {
			// 删除第0条，设置焦点0
			iFocusIndex = 0;
		}
		this.invokeControlMethod(entrykey, "selectRows", iFocusIndex);
		getEntryState(entrykey).selectRow(iFocusIndex);
		getEntryState(entrykey).setFocusRow(iFocusIndex);

		// 删除行后，动作插入缓存后再清空
		queueExistsActions();

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "deleteRows")){
                span.addTag(SPAN_PARAM_ENTRYKEY, entrykey);
                span.addLocaleTag("rows", rows );
                span.addLocaleTag("currRowCount", currRowsCount);

            }
        }

	}
	/**
	 * setFocus is merged by key and argument count, so only the last two-argument focusCell per
	 * entry is sent.
	 */
	public void focusCell(String entryKey, int rowIndex, String colKey) {
		this.invokeControlMethod(entryKey, "setFocus", rowIndex, colKey);
		getEntryState(entryKey).setFocusRow(rowIndex);
	}

	@Override
    public void moveUp(String entrykey, int[] rows) {
		AbstractGrid.GridState state = getEntryState(entrykey);
		ArrayList<Integer> selRows = (ArrayList<Integer>) state.get("selRows");
		boolean bAllowMove = true;
		for (int i = 0; i < selRows.size(); i++) {
			if (selRows.get(i) <= 0) {
				bAllowMove = false;
				break;
			}
		}
		if (bAllowMove) {
			this.invokeControlMethod(entrykey, "moveUp", new Object[] { rows });
			state.moveUp();
		}
		// 重新选择
		this.invokeControlMethod(entrykey, "selectRows",
				new Object[] { state.getSelectedRows() });
	}

	@Override
    public void moveDown(String entrykey, int[] rows, int rowCount) {
		AbstractGrid.GridState state = getEntryState(entrykey);
		ArrayList<Integer> selRows = (ArrayList<Integer>) state.get("selRows");
		boolean bAllowMove = true;
		for (int i = 0; i < selRows.size(); i++) {
			if (selRows.get(i) >= rowCount - 1) {
				bAllowMove = false;
				break;
			}
		}
		if (bAllowMove) {
			this.invokeControlMethod(entrykey, "moveDown", new Object[] { rows });
			state.moveDown();
		}
		// 重新选择
		this.invokeControlMethod(entrykey, "selectRows",
				new Object[] { state.getSelectedRows() });
	}

	@Override
    public void moveBottom(String entrykey, int[] rows, int rowCount) {
		AbstractGrid.GridState state = getEntryState(entrykey);
		this.invokeControlMethod(entrykey, "setBottom", new Object[] { rows });
		state.moveBottom(rowCount);
		// 重新选
		this.invokeControlMethod(entrykey, "selectRows",
				new Object[] { state.getSelectedRows() });
	}

	@Override
    public void moveTop(String entrykey, int[] rows, int rowCount) {
		AbstractGrid.GridState state = getEntryState(entrykey);
		this.invokeControlMethod(entrykey, "setTop", new Object[] { rows });
		state.moveTop();

		// 重新选
		this.invokeControlMethod(entrykey, "selectRows",
				new Object[] { state.getSelectedRows() });
	}

	// 仅用于显示值的加载
	private List<Object> getEntryRow(String entrykey, int rowIndex) {
		Map<Object, List<Object>> entryRows = getEntryRows(entrykey);
		List<Object> row = null;
		if ((row = entryRows.get(rowIndex)) != null) {
			return row;
		}

		Map<String, Object> entryState = null;
		if ((entryState = this._dctControlsStates.get(entrykey)) != null) {

			Object data = entryState.get("data");

			if (data != null) {
				Map<String, Object> objData = (Map<String, Object>) data;
				Object rowData =  objData.get("rows");
				if (rowData != null) {
					List<Object> entryData = (List<Object>) rowData;
					if (rowIndex >= 0 && rowIndex < entryData.size()) {
						for (int i = 0; i < entryData.size(); i++) {
							// 不为空则强转返回
							List<Object> rowObj = entryData.get(i) == null ? null : (List<Object>) entryData.get(i);
							if(rowObj == null || rowObj.isEmpty())
								continue;
							int index = rowObj.get(0) == null ? -1 : (int) rowObj.get(0);
							if (rowIndex == index) {
								return rowObj;
							}
						}
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Creates the outer case-insensitive map and the inner per-entry map on demand. The inner map
	 * is a plain HashMap, so row keys must match exactly, including type: Integer 3 and Long 3
	 * differ.
	 */
	private Map<Object, List<Object>> getEntryRows(String entryKey) {
		HashMap<Object, List<Object>> entryRows = null;
		if (_entryDataRows == null) {
			_entryDataRows = new CaseInsensitiveMap();
		}
		if ((entryRows = (HashMap<Object, List<Object>>) _entryDataRows.get(entryKey)) == null) {
			entryRows = new HashMap<Object, List<Object>>();
			_entryDataRows.put(entryKey, entryRows);
		}
		return entryRows;
	}

	  @Override
	  @SuppressWarnings("unchecked")
      public final void invokeControlMethod(String key, String methodName, Object ... parameters) {
		CallParameter newPara = new CallParameter();
		newPara.setargs(parameters);
		newPara.setkey(key);
		newPara.setmethodname(methodName);
		fillEntryPr(newPara);
		//如果可合并两次调用合并参数
		if (isMerge(newPara)) {
			// This key is case-sensitive and includes the argument count, so setFocus(3) and
			// setFocus(3, 'col') on one grid are kept apart, while two setFocus(3) calls keep only
			// the second.
			String ind = key + "|" + methodName + "|" + parameters.length;
			this._mergeMethodCalls.put(ind, newPara);
		} else {
			this._methodCalls.add(newPara);
		}

		if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "invokeControlMethod")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag("methodName", methodName);
                span.addLocaleTag(SPAN_PARAM_PARAMS, parameters);

            }
        }
	}

	/**
	 * setSelectedDataInfo与setFocus的重复调用可以合并，只保留最后一次
	 */
	private boolean isMerge(CallParameter newPara) {
		String methodname = newPara.getmethodname();
		return methodname.equals("setSelectedDataInfo")
				|| methodname.equals("setFocus");
	}

	/**
	 * Searches ordinary calls only, matching the key ignoring case and the method name exactly.
	 * Merged calls and the other buffers are not searched.
	 */
	public final void removeInvokeControlMethod(String key, String methodName) {
		List<CallParameter> paras = getCallParameters(_methodCalls, key, methodName);
		for (CallParameter para : paras) {
			this._methodCalls.remove(para);
		}

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "removeInvokeControlMethod")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag("methodName", methodName);

            }
        }
	}

	/**
	 * The predicate is applied to ordinary calls only.
	 */
	public final void removeInvokeControlMethod(Predicate<ICallParameter> predicate) {
		_methodCalls.removeIf(predicate);
	}

	/**
	 * Returns the first match in list order, comparing the key ignoring case and the method name
	 * exactly, or null if none matches.
	 */
	private CallParameter getCallParameterFirst(List<CallParameter> calls, String key, String methodName) {
		for (CallParameter para : calls) {
			if (para.getkey().equalsIgnoreCase(key) && para.getmethodname().equals(methodName)) {
				return para;
			}
		}
		return null;
	}

	/**
	 * Matches are collected into a separate list first, so removeInvokeControlMethod can remove
	 * them from _methodCalls without changing the list being iterated.
	 */
	private List<CallParameter> getCallParameters(List<CallParameter> calls, String key, String methodName) {
		List<CallParameter> ret = new CallParameterCollection();
		for (CallParameter para : calls) {
			if (para.getkey().equalsIgnoreCase(key) && para.getmethodname().equals(methodName)) {
				ret.add(para);
			}
		}
		return ret;
	}

	@Override
    public void setFieldProperty(String key, String property, Object v) {
		getControlState(key).put(property, v);
		// 控件元数据单独缓存
		if("st".equals(property))
			setControlMetaState(key,"st",v);

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setFieldProperty")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag(SPAN_PARAM_PROP, property);
                span.addLocaleTag(SPAN_PARAM_PARAMS, v);

            }
        }
	}

	/**
	 * Sets a column-wide property at row -1. The 'st' metadata is stored under the field key
	 * alone, so equal field keys in different entries share it.
	 */
	public void setEntryFieldProperty(String entryKey, String key, String property, Object v) {
		getEntryField(entryKey, key, -1).put(property, v);
		// 控件元数据单独缓存
		if("st".equals(property))
			setControlMetaState(key,"st",v);

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setEntryFieldProperty")){
                span.addTag(SPAN_PARAM_ENTRYKEY, entryKey);
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag(SPAN_PARAM_PROP, property);
                span.addLocaleTag(SPAN_PARAM_PARAMS, v);

            }
        }
	}

	/**
	 * Same as setFieldProperty but without the metadata copy.
	 */
	public void setEntryProperty(String key, String property, Object v) {
		getControlState(key).put(property, v);

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setEntryProperty")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag(SPAN_PARAM_PROP, property);
                span.addLocaleTag(SPAN_PARAM_PARAMS, v);

            }
        }
	}

	/**
	 * 设置分录单元格的值，行数据已缓存时直接修改行数据，否则作为字段状态发送
	 */
	@SuppressWarnings("unchecked")
	public void setEntryFieldValue(AbstractGrid grid, String key, int rowIndex, Object v) {
		if (isStopUpdateCell(grid.getKey())) {
			return;
		}

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setEntryFieldValue")){
                span.addTag(SPAN_PARAM_ENTRYKEY, grid.getKey());
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag("row", String.valueOf(rowIndex));
                span.addLocaleTag("val", v);

            }
        }
		List<Object> rowData = this.getEntryRow(grid.getKey(), rowIndex);
		String lkey = key;
		Map<String, Integer> dataIndex = null;
		if (grid instanceof EntryGrid) {
			dataIndex = ((EntryGrid)grid).getDataIndex();
		}
		if (rowData == null || dataIndex == null) {
			this.queueExistsActions();
			this.getEntryField(grid.getKey(), lkey, rowIndex).put("v", v);
		}
		else {
			Integer colIndex = dataIndex.get(lkey);
			if (colIndex != null) {
				rowData.set(colIndex, v);
			}
			else {
				// The log line names the missing key and lists every key of the data index.
				StringBuilder sb=new StringBuilder();
				sb.append("Key:")
				.append(lkey)
				.append(ResManager
						.loadKDString("无法找到,dataIndex中Key清单", "ClientViewProxy_0",
								"bos-form-mvc"))
				.append("[");
				for(String keyStr:dataIndex.keySet()) {
					sb.append(keyStr).append(",");
				}
				sb.append("]");
				log.info(sb.toString());
			}
		}
	}

	/**
	 * 停止表体单元格处理
	 *
	 * @param entryKey 表体Key
	 * @param isStop   是否停止更新
	 */
    public void stopUpdateGridCell(String entryKey, boolean isStop) {
		if (StringUtils.isNotBlank(entryKey)) {
			if (isStop) {
				this.stopUpdateCellEntrys.add(entryKey);
			} else {
				this.stopUpdateCellEntrys.remove(entryKey);
			}
		}

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "stopUpdateGridCell")){
                span.addTag(SPAN_PARAM_KEY, entryKey);
                span.addLocaleTag(SPAN_PARAM_PARAMS, isStop);

            }
        }
	}

	private boolean isStopUpdateCell(String entryKey) {
		return this.stopUpdateCellEntrys.contains(entryKey);
	}
    /**
     * Answers only for StopUpdateCell and StopSelectRow; any other state name yields false.
     */
    public boolean isState(String entryKey, String state) {
		if ("StopUpdateCell".equals(state)) {
			return this.stopUpdateCellEntrys.contains(entryKey);
		}
		if ("StopSelectRow".equals(state)) {
			return this.stopSelectRowEntrys.contains(entryKey);
		}
		return false;
	}
	/**
	 * 停止表体行选中处理
	 *
	 * @param entryKey 表体Key
	 * @param isStop   是否停止选中
	 */
    public void stopSelectGridRow(String entryKey, boolean isStop) {
		if (StringUtils.isNotBlank(entryKey)) {
			if (isStop) {
				this.stopSelectRowEntrys.add(entryKey);
			} else {
				this.stopSelectRowEntrys.remove(entryKey);
			}
		}
	}
	private boolean isStopSelectRow(String entryKey) {
		return this.stopSelectRowEntrys.contains(entryKey);
	}
    /**
     * Wraps one cell into the row-to-fields mapping of the batch form.
     */
    public void updateCellFmt(String entryGridKey, String fieldKey, int rowIndex) {
        Map<Integer, List<String>> rowsFmtMapping = new HashMap<>(16);
        rowsFmtMapping.put(rowIndex, Collections.singletonList(fieldKey));
        updateCellFmt(entryGridKey, rowsFmtMapping);
	}
	/**
	 * 对前端未加载的表体行，发送单元格格式更新
	 * @param entryGridKey 表体Key
	 * @param rowsFmtMapping 待更新的行和字段
	 */
    public void updateCellFmt(String entryGridKey, Map<Integer, List<String>> rowsFmtMapping) {
		if (isStopUpdateCell(entryGridKey)) {
			return;
		}
				// 只保留后台未缓存行数据的行
		List<Object[]> fmt = new ArrayList<>();
		for (Map.Entry<Integer, List<String>> mapping : rowsFmtMapping.entrySet()) {
			List<Object> rowData = this.getEntryRow(entryGridKey, mapping.getKey());
			if (rowData == null) {
				fmt.add(new Object[]{mapping.getValue(),mapping.getKey()});
			}
		}
		if (!fmt.isEmpty()) {
			this.invokeControlMethod(entryGridKey,"updateCellFmt",fmt);
		}
	}


    /**
     * 获取表体状态，不存在时新建
     */
    @Override
    public AbstractGrid.GridState getEntryState(String entryKey) {
        // A missing state is stored as an empty map before wrapping, so the key exists in the view
        // state afterwards.
        Map<String, Object> state = (Map<String, Object>) getViewState(entryKey);
        if (state == null) {
            state = new HashMap<String, Object>();
            this.controlViewStates.put(entryKey, state);
        }
        return new AbstractGrid.GridState(entryKey, state);
    }
	/**
	 * 获取树控件状态，不存在时新建
	 * @param treeKey 树控件Key
	 */
	public TreeView.TreeState getTreeState(String treeKey) {
		Map<String, Object> state = (Map<String, Object>) getViewState(treeKey);
		if (state == null) {
			state = new HashMap<String, Object>();
			this.controlViewStates.put(treeKey, state);
		}
		return new TreeView.TreeState(treeKey, state);
	}

	/**
	 * 获取过滤表格状态，不存在时新建
	 * @param filterGridKey 过滤表格Key
	 */
	public FilterGrid.FilterGridState getFilterGridState(String filterGridKey) {
		// A stored state is turned into a FilterCondition by serializing it to JSON and reading it
		// back. When none is stored, a new FilterCondition is stored and returned.
		FilterCondition filterCondition = null;
		if (getViewState(filterGridKey) != null) {
			String filterConditionString = SerializationUtils.toJsonString(getViewState(filterGridKey));
			filterCondition = SerializationUtils.fromJsonString(filterConditionString, FilterCondition.class);
		} else {
			if (filterCondition == null) {
				filterCondition = new FilterCondition();
			}
			this.controlViewStates.put(filterGridKey, filterCondition);
		}
		return new FilterGrid.FilterGridState(filterGridKey, filterCondition);
	}

	/**
	 * Discards the in-memory view state and reloads it from the page cache.
	 */
	public void loadViewStates() {
		innerLoadViewStates();
	}
	private void innerLoadViewStates() {
		String states = pageCache.get("controlstates");
		if (StringUtils.isBlank(states)) {
			this.controlViewStates = new CaseInsensitiveMap();
		} else {
			this.controlViewStates = (Map<String, Object>) SerializationUtils.fromJsonString(states,
					CaseInsensitiveMap.class);
		}
	}

	/**
	 * Skips the write when neither the cache nor memory holds any state, so forms without view
	 * state never create the entry. Otherwise it overwrites the entry, which is how
	 * clearControlsState replaces a saved state.
	 */
	private void saveViewStates() {
		String states = pageCache.get(CONTROL_STATES);
		if (StringUtils.isBlank(states) && controlViewStates.size() == 0) {
			return;
		}
		pageCache.put(CONTROL_STATES, SerializationUtils.toJsonString(controlViewStates));
	}

	/**
	 * Each call adds one {propName: info} map as a further element of the single setNumFmtInfos
	 * action's parameters.
	 */
	@Override
	public void setNumFmtInfo(String propName, Map<String, Object> info)
	{
		Map map = new HashMap<String, Object>();
		map.put(propName, info);
		//只加一个action，后面合并处理
		this.addAction("setNumFmtInfos", map);
	}
	@Override
	public void setNumFmtInfos(Map<String, Object> infos)
	{
		this.addAction("setNumFmtInfos", infos);
	}
	/**
	 * The [propName, info] pair is a List, so addAction spreads it; two calls give parameters [p1,
	 * i1, p2, i2].
	 */
	@Override
	public void setTimeZone(String propName, Map<String, Object> info)
	{
		List<Object> para = new ArrayList<Object>(2);
		para.add(propName);
		para.add(info);
		this.addAction("setTimeZone", para);
	}
	@Override
	public void setTimeZones(Map<String, Object> infos)
	{
		this.addAction("setTimeZones", infos);
	}
	@Override
    public AbstractGrid.GridState selectRows(String entryKey, int[] selRows, int focusRow) {
		this.removeInvokeControlMethod(entryKey, "selectRows");
		this.invokeControlMethod(entryKey, "selectRows", new Object[] { selRows });

		AbstractGrid.GridState entryState = getEntryState(entryKey);
		entryState.selectRow(selRows);

		int oldfocusRow = entryState.getFocusRow();
		if (oldfocusRow != focusRow) {
			entryState.setFocusRow(focusRow);
		}
		this.invokeControlMethod(entryKey, "setFocus", focusRow);
        this.controlViewStates.put(entryKey,entryState.getState());
		return entryState;
	}
	/**
	 * 更新树节点的选择状态
	 * @param treeKey 树控件Key
	 * @param nodes 勾选的节点
	 * @return 树控件状态
	 */
    public TreeView.TreeState checkNodes(String treeKey, List<TreeNode> nodes) {
		List<String> idList = new ArrayList<>(nodes.size());
		nodes.forEach(node -> idList.add(node.getId()));
		invokeControlMethod(treeKey,"checkNodes",idList);
		TreeView.TreeState treeState = this.getTreeState(treeKey);
		treeState.check(SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(nodes), Map.class));
		this.saveViewStates();
		return treeState;
	}

    /**
     * Updates and saves only the server-side tree state; no checkNodes call is queued.
     */
    public TreeView.TreeState checkNodesWithoutChild(String treeKey, List<TreeNode> nodes) {
        TreeView.TreeState treeState = this.getTreeState(treeKey);
        treeState.check(SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(nodes), Map.class));
        this.saveViewStates();
        return treeState;
    }

    public Map<String, Object> getControlMetaState(String key) {
        return controlMetaState.get(key);
    }
    /**
     * Merges one property into the control's metadata and rewrites the whole metadata map to the
     * page cache on each call. A null key is ignored after tracing.
     */
    public void setControlMetaState(String key,String property,Object meta){

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setControlMetaState")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag(SPAN_PARAM_PROP, property);
                span.addLocaleTag("meta", meta);

            }
        }
        if(key == null)
            return;
        Map<String, Object> stringObjectMap = controlMetaState.get(key);
        if(ObjectUtils.isEmpty(stringObjectMap)){
            stringObjectMap = new HashMap<>();
        }
        stringObjectMap.put(property, meta);
        controlMetaState.put(key, stringObjectMap);
        pageCache.put(CONTROLMETASTATE, SerializationUtils.toJsonString(controlMetaState));
    }

    /**
     * 批量设置控件元数据状态，不立即写入页面缓存
     * @param key 控件Key
     * @param property 属性名
     * @param meta 属性值
     */
    private void batchSetControlMetaState(String key,String property,Object meta){

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "batchSetControlMetaState")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addTag(SPAN_PARAM_PROP, property);
                span.addLocaleTag("meta", meta);
            }
        }
        if(key == null)
            return;
        Map<String, Object> stringObjectMap = controlMetaState.get(key);
        if(ObjectUtils.isEmpty(stringObjectMap)){
            stringObjectMap = new HashMap<>();
        }
        stringObjectMap.put(property, meta);
        controlMetaState.put(key, stringObjectMap);
    }

    @SuppressWarnings("unchecked")
	private void innerLoadControlMetaState() {
        String state = pageCache.get(CONTROLMETASTATE);
        if (state != null) {
            controlMetaState = (Map<String, Map<String, Object>>) SerializationUtils.fromJsonString(state, Map.class);
        } else {
            controlMetaState = new HashMap<String, Map<String, Object>>();
        }
    }
	public void loadControlMetaState() {
		innerLoadControlMetaState();
	}
	/**
	 * The registered proxy is the one fillEntryPr consults. Its control states join the flush, and
	 * it is reset together with this object.
	 */
	private void initControlViewProxy(IFormView formView){
		ControlViewProxy viewProxy = new EmbedSubEntryViewProxy(this,formView);
		addControlViewProxy(EmbedSubEntryGrid.class, viewProxy);
	}

	/**
	 * 填充复数分录的分录对应pr号
	 * @param callParameter 调用参数
	 */
	private void fillEntryPr(CallParameter callParameter) {
		final String key = callParameter.getkey();
		//lambda中使用必须传入数组
		Integer[] currentEntryPr = new Integer[1];
		controlViewProxy.values().forEach(control -> {
			if(control instanceof EmbedSubEntryViewProxy){
				currentEntryPr[0] = ((EmbedSubEntryViewProxy) control).getCurrentEntryPr(key);
			}
		});
		if(currentEntryPr[0] != null){
			callParameter.setPr(currentEntryPr[0]);
		}
	}

	/**
	 * One proxy per control class; registering again for the same class replaces the earlier
	 * proxy.
	 */
	void addControlViewProxy(Class<?> clazz, ControlViewProxy controlViewProxy) {
		this.controlViewProxy.put(clazz,controlViewProxy);
	}

	@SuppressWarnings("unchecked")
	public <T> T getControlViewProxy(Class<?> clazz) {
		return (T)this.controlViewProxy.get(clazz);
	}

	/**
	 * 缓存单据状态与控件锁定等元数据
	 * @param actionName 动作名称
	 * @param param 动作参数
	 */
	@SuppressWarnings("unchecked")
	private void cacheLockState(String actionName,Object param){
		try {
			switch (actionName) {
				case "setFormStatus":
				case "setBillStatus":
					setControlMetaState("status","status",param);
					break;
				case "setEnable":
					Map<String, Object> paramMap = (Map<String, Object>) param;
					String[] keys = (String[])paramMap.get("keys");
					Boolean enable = (Boolean)paramMap.get("enable");
					for (String key : keys) {
						batchSetControlMetaState(key,"lockControl", enable);
					}
					pageCache.put(CONTROLMETASTATE, SerializationUtils.toJsonString(controlMetaState));
					break;
				case "updateControlMetadata":
					if(param instanceof List){
						List<Object> paramList = (List<Object>) param;
						String fieldKey = (String)paramList.get(0);
						Object paramListItem = paramList.get(1);
						if(paramListItem instanceof HashMap){
							HashMap<String,Object> paramItemMap = (HashMap<String, Object>) paramListItem;
							if(paramItemMap.containsKey("l")){
								Integer lockValue = (Integer)paramItemMap.get("l");
								setControlMetaState(fieldKey,"l",lockValue);
							}
						}
					}
					break;

				case "setColProp":
				case "InvokeControlMethod":
					if(param instanceof List){
						List<Object> paramList = (List<Object>) param;
						for (Object listItem : paramList) {
							if(listItem instanceof CallParameter){
								CallParameter callParameter = (CallParameter)listItem;
								if("setColProp".equals(callParameter.getmethodname())){
									Object[] args = callParameter.getargs();
									if(args != null && args.length >= 3){
										setControlMetaState(String.valueOf(args[0]),String.valueOf(args[1]),args[2]);
									}
								}
							}
						}
					}
					break;
				default:
					break;
			}
		}catch (Exception e){
			//此处捕捉异常不做任何操作，不想影响外层其它方法执行
		}

	}

	/**
	 * These grid keys survive resetActions, and getLazySummaryGrid returns this same set.
	 */
	public void addLazySummaryGrid(String gridKey){
		lazySummaryGrid.add(gridKey);
	}

	@Override
	public Set<String> getLazySummaryGrid(){
		return lazySummaryGrid;
	}

	/**
	 * Each call adds one {key: value} map to the single setLocalStorage action.
	 */
	public void setClientLocalStorage(String key, String value){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put(key, value);
		this.addAction("setLocalStorage", param);
	}
	/**
	 * Queues an addClientCallBack action; e.g. key 'k' and id 'cb' give {name: cb, action:
	 * {_LocalStorage_: {actonName: getLocalStorage, actonArg: k}}}.
	 */
	public void getClientLocalStorage(String key, String callbackid){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("name", callbackid);
		Map<String, Object> actions = new HashMap<String, Object>(16);
		Map<String, Object> action = new HashMap<String, Object>();
		action.put(ACTON_NAME, "getLocalStorage");
		action.put(ACTON_ARG, key);
		actions.put("_LocalStorage_", action);
		param.put(ACTION, actions);
		this.addAction("addClientCallBack", param);
	}
	/**
	 * Uses the storage key itself as the callback id.
	 */
	public void getClientLocalStorage(String key){
		this.getClientLocalStorage(key, key);
	}

	/**
	 * 增加全局通知提示消息
	 *
	 * @param param 参数
	 */
	public void addNotificationMsg(Map<String, Object> param) {
		if (param == null || param.isEmpty()) {
			return;
		}
		// 高低位异或使hash值分布更均匀
		int paraHashcode = param.toString().hashCode();
		// The key joins the hash of the map's string form, with its high bits mixed into the low
		// ones, and the length of the content entry; e.g. hash h with content 'abc' gives '(h ^ (h
		// >>> 16))-3'.
		String uniqueKey = (paraHashcode ^ (paraHashcode >>> 16)) + "-" + param.getOrDefault("content", "").toString().length();
		if (this.noRepeatNotifications.add(uniqueKey)) {
			this.addAction("ShowNotificationMsg", param);
		}
	}

	/**
	 * Same grouping as setLockState, for one 'setMustInput' call per control key. Policy 'o' holds
	 * {k, mi, r} entries whose row sets collect r. value needs a non-null boolean 'mi'.
	 */
	public void setMustInputState(String key, Object value) {

        if(EntityTracer.isRealtime()) {
            try(EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_CLIENTVIEW, "setMustInputState")){
                span.addTag(SPAN_PARAM_KEY, key);
                span.addLocaleTag(SPAN_PARAM_PARAMS, value);

            }
        }
        String policy = (String) ((Map<String, Object>) value).get("o");
        String k = (String) ((Map<String, Object>) value).get("k");
        Integer r = (Integer) ((Map<String, Object>) value).get("r");
        boolean mi = (boolean) ((Map<String, Object>) value).get("mi");
        Map<String, Object> policyMap = null;
        CallParameter para = null;
        for (CallParameter cp : mustInputStates) {
            if(key.equals(cp.getkey()))
            {
                para = cp;
                break;
            }
        }
        if(para == null){
            para = new CallParameter();
            List<Map<String, Object>> args = new ArrayList<>();
            para.setargs(new Object[]{args});
            para.setkey(key);
            para.setmethodname("setMustInput");
            this.mustInputStates.add(para);
        }
        // This local shadows the field: it is the argument list of the call, not the buffer of
        // calls.
        List<Map<String, Object>> mustInputStates = (List<Map<String, Object>>) para.getargs()[0];
        for (Map<String, Object> p : mustInputStates) {
            if(p.get("o").equals(policy))
            {
                policyMap = p;
                break;
            }

        }
        if(policyMap == null){
            policyMap = new HashMap<>();
            policyMap.put("o", policy);
            policyMap.put("v", new ArrayList<Map<String, Object>>());
            mustInputStates.add(policyMap);
        }
        List<Map<String, Object>> mustInputMap = (List<Map<String, Object>>) policyMap.get("v");
        Map<String, Object> fieldMap = null;
        for (Map<String, Object> map : mustInputMap) {
            String kString = (String) map.get("k");
            boolean bmi = (boolean) map.get("mi");
            if (StringUtils.equals(kString, k) && bmi == mi) {
                fieldMap = map;
                break;
            }
        }
        if(fieldMap == null){
            fieldMap = new HashMap<>();
            fieldMap.put("k", k);
            fieldMap.put("mi", mi);
            fieldMap.put("r", new HashSet<>());
            mustInputMap.add(fieldMap);
        }
        Set<Integer> rows = (Set<Integer>) fieldMap.get("r");
        if(rows == null){
            rows = new HashSet<>();
            fieldMap.put("r", rows);
        }
        rows.add(r);
    }
}
