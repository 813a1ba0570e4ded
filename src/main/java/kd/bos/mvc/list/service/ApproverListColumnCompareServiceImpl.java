/*
 * Supplies the approver list column's single compare choice and turns an approver search into an
 * id filter on the listed entity. search takes the typed values, queryBusinesskeyToWf runs a SQL
 * query on the workflow route over tasks joined to participants and their localized rows, and the
 * task business keys become entity ids. getEntityDbType reads the entity's primary-key database
 * type so each key, and the placeholder id, is converted to the id column's type. No state is kept
 * between calls apart from the static logger.
 */
package kd.bos.mvc.list.service;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.list.column.ComboSearchValue;
import kd.bos.list.column.CompareSearchValue;
import kd.bos.list.column.ListColumnComboItem;
import kd.bos.list.column.ListColumnCompare;
import kd.bos.list.column.ListColumnCompareService;
import kd.bos.list.column.ListColumnCompares;
import kd.bos.list.column.ListColumnMeta;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.utils.DbTypeConverter;

/**
 * Description: 列表审批人【比较符】扩展<br>
 */
final class ApproverListColumnCompareServiceImpl implements ListColumnCompareService {
    private static final Log log = LogFactory.getLog(ApproverListColumnCompareServiceImpl.class);

    private static final String COMPARETYPE_EQ = "1301";

    private static final String COMPARETYPE_LIKE = "1302";

    /**
     * Offers only the COMPARETYPE_LIKE choice, so a list column built from this gets exactly one
     * compare item.
     */
    @Override
    public ListColumnCompares getListColumnCompares(ListColumnMeta listColumnMeta) {
        List<ListColumnComboItem> columnComboItems = new ArrayList<>(10);
        columnComboItems.add(new ListColumnCompare(ApproverListColumnCompareServiceImpl.COMPARETYPE_LIKE,
                new LocaleString(
                        ResManager.loadKDString("包含", "ApproverListColumnCompareServiceImpl_0", "bos-form-mvc"))));
        return new ListColumnCompares(columnComboItems);
    }

    /**
     * Returns null when no values were entered, and an id filter otherwise, built from the matched
     * business keys or from the placeholder id when none matched.
     */
    @Override
    public QFilter search(ComboSearchValue searchValue) {
        CompareSearchValue compareSearchValue = (CompareSearchValue) searchValue;
        List<String> values = compareSearchValue.getValues();
        if (CollectionUtils.isEmpty(values)) {
            return null;
        }
        String compareId = compareSearchValue.getCompareId();
        String entityId = searchValue.getEntityId();
        Set<Object> businesskeys = queryBusinesskeyToWf(entityId, values, compareId);
        // This also covers a failed query or an unsupported compare id, since queryBusinesskeyToWf
        // returns null in both cases.
        if (CollectionUtils.isEmpty(businesskeys)) {
            // 上面已经限定条件了，这里直接构造一个无效的过滤条件快速返回
            int dbType = getEntityDbType(entityId);
            // The literal "-1" is converted through the primary key's database type so its type
            // agrees with the id column.
            return new QFilter("id", "=", DbTypeConverter.safeConvert(dbType, "-1"));
        }

        if (!COMPARETYPE_EQ.equals(compareId) && !COMPARETYPE_LIKE.equals(compareId)) {
            return null;
        }
        return new QFilter("id", "in", businesskeys);
    }

    /**
     * Returns the distinct business keys of tasks on this entity whose participant matches, or
     * null for an unsupported compare id or a query error.
     */
    private Set<Object> queryBusinesskeyToWf(String entityId, List<String> usernames, String compareId) {
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Caps the result at 100000 rows.
        sqlBuilder.append("select top 100000 twt.fbusinesskey ");
        sqlBuilder.append("from t_wf_task twt ");
        sqlBuilder.append("inner join t_wf_participant twp on twt.fid = twp.ftaskid ");
        sqlBuilder.append("inner join t_wf_participant_l twpl on twp.fid = twpl.fid ");
        sqlBuilder.append("where twt.fentitynumber = ? ", entityId);
        // Matches only participant rows for the JVM default locale, whose toString has a form such
        // as "en_US".
        sqlBuilder.append("and twpl.flocaleid = ? ", Locale.getDefault().toString());

        if (COMPARETYPE_EQ.equals(compareId)) {
            // If every value parses as a long, a participant matches by user id or by username; if
            // any fails, by username only, e.g. ["1001","lee"] parses to null.
            List<Long> userIds = convertToLongUserId(usernames);
            if (CollectionUtils.isEmpty(userIds)) {
                sqlBuilder.appendIn("and twpl.fusername", usernames.toArray());
            } else {
                sqlBuilder.append("and ( ");
                sqlBuilder.appendIn("twp.fuserid", userIds.toArray());
                sqlBuilder.appendIn("or twpl.fusername", usernames.toArray());
                sqlBuilder.append(") ");
            }
            sqlBuilder.append("order by twt.fid desc ");
        } else if (COMPARETYPE_LIKE.equals(compareId)) {
            // Only the first value is used, wrapped in wildcards, e.g. "lee" becomes "%lee%".
            sqlBuilder.append("and twpl.fusername like ?",
                new SqlParameter(":fusername", Types.VARCHAR, '%' + usernames.get(0) + '%'));
        } else {
            return null;
        }
        Set<Object> results = null;
        try {
            int dbType = getEntityDbType(entityId);
            results = DB.query(DBRoute.workflow, sqlBuilder, rs -> {
                Set<Object> idSet = new HashSet<>(16);
                while (rs.next()) {
                    // Keys arrive as strings and are converted to the entity key type; the set
                    // drops duplicates from several tasks on one record.
                    idSet.add(DbTypeConverter.safeConvert(dbType, rs.getString("fbusinesskey")));
                }
                return idSet;
            });
        } catch (Exception e) {
            String msg = String.format(
                "The query process according to the current approver condition is abnormal,error:%s; "
                    + " sql:%s",
                e.getMessage(),
                sqlBuilder);
            log.error(msg, e);
        }
        return results;
    }

    private int getEntityDbType(String entityId) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        return entityType.getPrimaryKey().getDbType();
    }

    /**
     * Returns null at the first value that fails to parse and an empty list for empty input.
     */
    private List<Long> convertToLongUserId(List<String> usernames) {
        List<Long> userIds = new ArrayList<>(usernames.size());
        for (String username : usernames) {
            try {
                userIds.add(Long.parseLong(username));
            } catch (Exception ignored) {
                return null;
            }
        }
        return userIds;
    }
}
