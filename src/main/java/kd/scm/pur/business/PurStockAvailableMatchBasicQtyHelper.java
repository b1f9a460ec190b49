/*
 * Reads the unverified quantity and unverified base quantity of source entries, for inbound and
 * receiving bills alike, by querying the entity named in the custom parameters for the given entry
 * ids. queryData wraps a single filter into the array the query service takes.
 * assembleMatchAvailableBasicQty builds that filter, aliases the selected fields and indexes each
 * returned row by its entry id.
 */
package kd.scm.pur.business;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 源单（入库单、收货单）可匹配数量查询
 *
 */
public final class PurStockAvailableMatchBasicQtyHelper {

    /**
     * 查询单据数据
     *
     * @param entity 实体标识
     * @param filter 过滤条件
     * @param selectFields 查询字段
     * @param orderBy 排序
     * @return 查询结果行
     */
    public static List<DynamicObject> queryData(String entity, QFilter filter, String selectFields, String orderBy) {
        return QueryServiceHelper.query(entity, selectFields, new QFilter[] {filter}, orderBy);
    }

    /**
     * 获取源单分录的未勾稽数量及未勾稽基本数量
     *
     * @param srcBillType 源单类型
     * @param srcEntryIds 源单分录ID
     * @param customParamMap 自定义参数，srcbilltype 为源单实体标识
     * @return 源单分录ID对应的未勾稽数量（unverifyqty）与未勾稽基本数量（unverifybaseqty）
     */
    public static Map<String, Map<String, BigDecimal>> assembleMatchAvailableBasicQty(String srcBillType,
            Collection<Long> srcEntryIds, Map<String, String> customParamMap) {
        Map<String, Map<String, BigDecimal>> matchAvailableDataMap = new HashMap<>(1024);
        // A null customParamMap throws NullPointerException here; a map without the srcbilltype
        // key yields the empty result just below.
        String entity = customParamMap.get("srcbilltype");
        // 未知源单类型不查询
        if (entity == null) {
            return matchAvailableDataMap;
        }
        // The aliases make the row fields entryid, unverifyqty and unverifybaseqty, and the empty
        // orderBy requests no ordering.
        List<DynamicObject> srcData = queryData(entity, new QFilter("billentry.id", "in", srcEntryIds),
                "billentry.id entryid," + "billentry.unverifyqty unverifyqty,"
                        + "billentry.unverifybaseqty unverifybaseqty",
                "");
        for (DynamicObject row : srcData) {
            Map<String, BigDecimal> rowMap = new HashMap<>(2);
            rowMap.put("unverifyqty", row.getBigDecimal("unverifyqty"));
            rowMap.put("unverifybaseqty", row.getBigDecimal("unverifybaseqty"));
            // Keys are entry ids as strings, so callers must look them up with a String. A
            // repeated entry id keeps the last row's values, and a missing quantity is stored as
            // null.
            matchAvailableDataMap.put(row.getString("entryid"), rowMap);
        }
        return matchAvailableDataMap;
    }
}
