/*
 * Looks up the general-ledger voucher numbers linked to business bills, both to fill
 * voucher-number list columns and to open the linked vouchers from a bill. fillVoucherNo sends the
 * primary keys of one list page to getVoucherNumbers, which cuts them into batches of 2000 for
 * getVoucherNumber. getVoucherNumber gathers voucher ids for each bill from a voucher field on the
 * bill entity, from ai_daptracker tracking rows, or from both, and then reads each voucher's
 * billno from gl_voucher. traceVoucher relies on getFormShowParameter, which resolves one bill's
 * voucher ids in a similar way and builds either a single voucher form or a voucher list. No
 * mutable state is shared between calls.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.VoucherNoColumnDesc;
import kd.bos.entity.param.AppParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.xdb.ExceedShardingQueryLimit;

import org.jetbrains.annotations.Nullable;

public class VoucherNoUtil
{
  /**
   * Entity and form id for vouchers, used both in queries and as the form to open.
   */
  private static final String GL_VOUCHER = "gl_voucher";
  public static final Log logger = LogFactory.getLog(VoucherNoUtil.class);

  //填充凭证号
  public static void fillVoucherNo(DynamicObjectCollection pageData, List<AbstractColumnDesc> cols, String entityID)
  {
    // Each VoucherNoColumnDesc in cols gets its own lookup over the same page ids, because the
    // column supplies the voucher field and operation key that are used.
    VoucherNoColumnDesc vchnoCol = null;
    for (AbstractColumnDesc desc : cols)
    {
      if(desc instanceof VoucherNoColumnDesc)
      {
        vchnoCol = (VoucherNoColumnDesc)desc;
        List<String> ids = new ArrayList<>();
        for (DynamicObject data : pageData)
        {
          // Keys are passed as strings, and getVoucherNumber parses them back with Long.valueOf,
          // so they must be numeric.
          ids.add(data.getPkValue().toString());
        }
        // The map is null when the page is empty, because getVoucherNumber returns null for an
        // empty id list.
        vchnoCol.setVchNums(getVoucherNumbers(entityID, vchnoCol, ids));
      }
    }
  }

  @Nullable
  public static Map<String, String> getVoucherNumbers(String entityID, VoucherNoColumnDesc vchnoCol, List<String> ids) {
    Map<String, String> vchNums;// 按组大小成批查询凭证编号
    int batch = 2000;
    int size = ids.size();
    // Example: 4500 ids are queried as the slices [0,2000), [2000,4000) and [4000,4500), with
    // endIdx clamped to size on the last slice.
    if (size > batch) {
      vchNums = new HashMap<>(16);
      for (int j = 0; j < size; j += batch) {
        int endIdx = j + batch;
        if (endIdx > size) {
          endIdx = size;
        }
        Map<String, String> batchNums = getVoucherNumber(ids.subList(j, endIdx),  entityID, vchnoCol);
        // A null result from a slice is skipped, so the merged map never holds null and is only
        // missing entries.
        if (batchNums != null) {
          vchNums.putAll(batchNums);
        }
      }
    } else {
      vchNums = getVoucherNumber(ids, entityID, vchnoCol);
    }
    return vchNums;
  }

  public static Map<String, String>  getVoucherNumber(List<String> fids, String entityID)
  {
    return getVoucherNumber( fids,entityID,null);
  }

  //用单据ID，反查单据的凭证编号，多个凭证编号以逗号连接
  public static Map<String, String>  getVoucherNumber(List<String> fids, String entityID,VoucherNoColumnDesc vchnoCol)
  {
    // An empty or null list returns null, not an empty map, so callers must allow for null.
    if (CollectionUtils.isEmpty(fids)) {
      return null;
    }
    List<Long> newFids = fids.stream().map(s -> Long.valueOf(s)).collect(Collectors.toList());
    Set<Long> voucherids = new HashSet<>(16);
    // A bill first goes into singleBillVchMap with its first voucher id and moves into
    // multiBillVchMap once a second row for it appears, so no bill is in both maps.
    Map<String, Long> singleBillVchMap = new HashMap<>(16);
    Map<String, Set<Long>> multiBillVchMap = new HashMap<>(16);
    if(vchnoCol!=null){
      String voucherFieldId  =  vchnoCol.getListFieldId();
      MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityID);
      if(StringUtils.isNotBlank(voucherFieldId )) {
        DynamicProperty voucherProp = entityType.getProperty(voucherFieldId);
        // If the field is unknown or has no alias, the whole lookup returns null and the
        // operation-key query below never runs.
        if ((voucherProp == null) || (StringUtils.isBlank(voucherProp.getAlias()))) {
          return null;
        }
        try (DataSet daptracks = QueryServiceHelper.queryDataSet(
            "VoucherNoUtil.queryVoucherIDField", entityID, "id,"+voucherFieldId,
            new QFilter[] { new QFilter("id", "in", newFids) }, null)) {
          for (Row row : daptracks) {
            String billid = row.getString("id");
            long vid = row.getLong(voucherFieldId);
            // Zero means the bill row references no voucher, so it adds nothing.
            if (vid == 0) {
              continue;
            }
            if (multiBillVchMap.containsKey(billid)) {
              multiBillVchMap.get(billid).add(vid);
            } else if (singleBillVchMap.containsKey(billid)) {
              Set<Long> vids = new HashSet<>(2);
              multiBillVchMap.put(billid, vids);
              // Example: rows (bill 7, voucher 11) then (bill 7, voucher 12) leave 7 out of
              // singleBillVchMap and map it in multiBillVchMap to {11, 12}.
              vids.add(singleBillVchMap.remove(billid));
              vids.add(vid);
            } else {
              singleBillVchMap.put(billid, Long.valueOf(vid));
            }
            voucherids.add(Long.valueOf(vid));
          }
        }
      }
      String operationKey = vchnoCol.getOperationKey();
      if(!StringUtils.isEmpty(operationKey)) {
        // Tracker rows are narrowed by bill type, operation key and the bill ids, and their ids
        // are merged into the same maps as the field results.
        try (DataSet daptracks = QueryServiceHelper.queryDataSet("VoucherNoUtil.queryDaptracker", "ai_daptracker",
            "sourcebillid,voucherid", new QFilter[]{new QFilter("billtype", "=", entityID), new QFilter("opr","=",operationKey),
                new QFilter("sourcebillid", "in", newFids)}, null)) {
          for (Row row : daptracks) {
            String billid = row.getString("sourcebillid");
            long vid = row.getLong("voucherid");
            if (multiBillVchMap.containsKey(billid)) {
              multiBillVchMap.get(billid).add(vid);
            } else if (singleBillVchMap.containsKey(billid)) {
              Set<Long> vids = new HashSet<>(2);
              multiBillVchMap.put(billid, vids);
              vids.add(singleBillVchMap.remove(billid));
              vids.add(vid);
            } else {
              singleBillVchMap.put(billid, Long.valueOf(vid));
            }
            voucherids.add(Long.valueOf(vid));
          }
        }
      }
    }
    // The tracker query without an operation filter runs only when there is no column, or when the
    // column sets neither a field nor an operation key. If either is set, this query is skipped
    // even when those lookups found nothing.
    if((vchnoCol==null) ||((StringUtils.isEmpty(vchnoCol.getListFieldId()))&&(StringUtils.isEmpty(vchnoCol.getOperationKey())))) {
      try (DataSet daptracks = QueryServiceHelper.queryDataSet(
          "VoucherNoUtil.queryDaptracker", "ai_daptracker",
          "sourcebillid,voucherid", new QFilter[]{new QFilter("billtype", "=", entityID),
              new QFilter("sourcebillid", "in", newFids)}, null)) {
        for (Row row : daptracks) {
          String billid = row.getString("sourcebillid");
          long vid = row.getLong("voucherid");
          if (multiBillVchMap.containsKey(billid)) {
            multiBillVchMap.get(billid).add(vid);
          } else if (singleBillVchMap.containsKey(billid)) {
            Set<Long> vids = new HashSet<>(2);
            multiBillVchMap.put(billid, vids);
            vids.add(singleBillVchMap.remove(billid));
            vids.add(vid);
          } else {
            singleBillVchMap.put(billid, Long.valueOf(vid));
          }
          voucherids.add(Long.valueOf(vid));
        }
      }
    }
    Map<Long, String> vnos = new HashMap<>(voucherids.size());
    if (voucherids.size() > 0) {
      // 关闭分库限制
      try (ExceedShardingQueryLimit es = ExceedShardingQueryLimit.create())
      {
        // The sharding query limit is lifted only inside this try block, while gl_voucher is read
        // by id.
        es.setSkipExceedLimit(true);
        try (DataSet vouchers = QueryServiceHelper.queryDataSet(
            "VoucherNoUtil.queryGLVoucher",
            GL_VOUCHER,
            "id,billno",
            new QFilter[] { new QFilter(
                "id", "in", voucherids) },
            null)) {
          for (Row row : vouchers) {
            long id = row.getLong("id");
            String vchno = row.getString("billno");
            vnos.put(Long.valueOf(id), vchno);
          }
        }
      }
    }
    // Bills with no voucher get no key at all, so callers see a missing entry rather than an empty
    // string.
    Map<String, String> result = new HashMap<>(fids.size());
    for (Map.Entry<String, Long> se : singleBillVchMap.entrySet()) {
      // The value is null when gl_voucher has no row for that id.
      result.put(se.getKey(), vnos.get(se.getValue()));
    }
    for (Map.Entry<String, Set<Long>> me : multiBillVchMap.entrySet()) {
      Set<Long> vids = me.getValue();
      List<String> vnoList = new ArrayList<>(vids.size());
      for (Long vid : vids) {
        String vno = vnos.get(vid);
        if (vno != null) {
          vnoList.add(vno);
        }
      }
      // Numbers are joined in HashSet iteration order, not row order. Ids with no gl_voucher row
      // are dropped, so the joined value can be an empty string.
      result.put(me.getKey(), String.join(",", vnoList));
    }
    return result;
  }

  //凭证追溯
  public static void traceVoucher(String billid, IFormView view, String entityID) {
    traceVoucher(billid, view,entityID,null,null);
  }

  //凭证追溯
  public static void traceVoucher(String billid, IFormView view, String entityID,String operationKey,String voucherFieldId) {
    // A null parameter means the bill has no linked voucher, and then no form is shown.
    FormShowParameter showParameter = getFormShowParameter(billid, entityID, operationKey, voucherFieldId);
    if(null==showParameter){
      return;
    }
    view.showForm(showParameter);
  }
  
  @Nullable
  public static FormShowParameter getFormShowParameter(String billid, String entityID, String operationKey, String voucherFieldId) {
    long billidLong = 0L;
    Set<Long> voucherids = null;
    try {
      billidLong = Long.parseLong(billid);
    }catch (NumberFormatException e){
      logger.error(e);
    }
    // The voucher field on the bill is tried first. A set voucherFieldId always leaves voucherids
    // non-null, possibly empty.
    if(!StringUtils.isEmpty(voucherFieldId)) {
      try (DataSet daptracks = QueryServiceHelper.queryDataSet(
          "VoucherNoUtil.queryVoucherIDField", entityID, "id,"+voucherFieldId,
          new QFilter[] { new QFilter("id", "=", billidLong) }, null)) {
        voucherids = new HashSet<>(16);
        for (Row row : daptracks) {
          long vid = row.getLong(voucherFieldId);
          if (vid == 0) {
            continue;
          }
          voucherids.add(vid);
        }
      }
    }
    // The operation key is consulted only when the field gave no voucher ids. The query goes
    // straight to t_ai_daptracker on the gl route.
    if((voucherids==null||voucherids.size() == 0))
    {
      if(!StringUtils.isEmpty(operationKey)) {
        voucherids = DB.query(DBRoute.of("gl"),
            "select ai.fvoucherid as voucherid from t_ai_daptracker ai where ai.fbilltype= ? and ai.FSOURCEBILLID= ? and ai.foper= ?",
            new Object[]{entityID, Long.valueOf(billidLong), operationKey}, rs -> {
              Set<Long> vchSet = new HashSet<>(16);
              while (rs.next()) {
                vchSet.add(rs.getLong("voucherid"));
              }
              return vchSet;
            });
      }
    }
    // With neither a field nor an operation key, every tracker row for this bill type and bill is
    // used, whatever the operation.
    if(StringUtils.isEmpty(voucherFieldId)&&StringUtils.isEmpty(operationKey)) {
      voucherids = DB.query(DBRoute.of("gl"),
          "select ai.fvoucherid as voucherid from t_ai_daptracker ai where ai.fbilltype= ? and ai.FSOURCEBILLID= ?",
          new Object[]{entityID, Long.valueOf(billidLong)}, rs -> {
            Set<Long> vchSet = new HashSet<>(16);
            while (rs.next()) {
              vchSet.add(rs.getLong("voucherid"));
            }
            return vchSet;
          });
    }
    //没有关联凭证，返回
    if (voucherids == null || voucherids.size() == 0) {
      return null;
    }
    //只有一个凭证，打开凭证详情页，否则打开凭证列表；
    FormShowParameter showParameter;
    if(voucherids.size() == 1)
    {
      // With one voucher, its id becomes the primary key of the voucher form that opens in a new
      // main tab.
      long billId = voucherids.iterator().next();
      BillShowParameter billParams = new BillShowParameter();
      billParams.setPkId(billId);
      billParams.setFormId(GL_VOUCHER);
      billParams.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      //查询组织
      long orgId = 0;
      try (DataSet ds = QueryServiceHelper.queryDataSet("TraceVoucher_queryvoucher", GL_VOUCHER, "org", new QFilter[]{
          new QFilter("id", "=", billId)
      }, null)) {
        // If several rows came back, the last one's org wins. With no rows, orgId stays 0.
        for (Row line : ds) {
          orgId = line.getLong("org");
        }
      }
      long userId = Long.parseLong(RequestContext.get().getUserId());
      int permission = PermissionServiceHelper.checkPermission(
          userId,"DIM_ORG",orgId,"83bfebc8000017ac",GL_VOUCHER,"4715a0df000000ac");
      // Edit mode needs both a permission result of 1 and the org's business-voucher parameter
      // being off. Every other case opens the voucher read-only.
      if((permission == 1) && !getEnableBizVoucherBySysParam(orgId))

        billParams.setStatus(OperationStatus.EDIT);
      else {
        billParams.setStatus(OperationStatus.VIEW);
      }

      billParams.setHasRight(true);


      billParams.setHasRight(true);
      showParameter =billParams;

    } else {
      // Several vouchers open as a gl_voucher list in a new tab, limited by link query to exactly
      // these ids, with both filter panels hidden.
      showParameter = new ListShowParameter();
      ((ListShowParameter) showParameter).setBillFormId(GL_VOUCHER);
      showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      ((ListShowParameter) showParameter).setShowFilter(false);
      ((ListShowParameter) showParameter).setShowQuickFilter(false);
      for(Long pkid:voucherids) {
        ((ListShowParameter) showParameter).addLinkQueryPkId(pkid);
      }
      // The org and booktype custom parameters are set to empty strings for the list.
      showParameter.getCustomParams().put("org", "");
      showParameter.getCustomParams().put("booktype", "");

    }
    return showParameter;
  }

  private static boolean getEnableBizVoucherBySysParam(Long org)
  {
    String appId = AppMetadataCache.getAppInfo("gl").getId();
    AppParam param = new AppParam(appId,"10", org, Long.valueOf(0L));
    // Reads the isbizvoucher parameter of the gl application for the given org from the parameter
    // cache.
    Object bizvoucher = SystemParamServiceHelper.loadAppParameterFromCache(param, "isbizvoucher");
    // A missing parameter counts as false, so edit mode stays possible unless the parameter is
    // explicitly on.
    Boolean isbizvoucher = bizvoucher == null ? Boolean.valueOf(false) : (Boolean) bizvoucher;
    return isbizvoucher.booleanValue();
  }
}
