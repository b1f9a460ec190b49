/*
 * Works out how much quantity on purchase check entries and on detail rows is still open for
 * matching against purchase inbound or receipt source entries. Each method first groups source
 * entry IDs into sets keyed by source bill type. assembleFullMatchQty then maps each type to an
 * inventory entity and asks PurStockAvailableMatchBasicQtyHelper for per-entry unverified
 * quantities. assembleMatchAvailableBasicQty subtracts the invoiced quantity from these figures,
 * while the detail methods copy the unverified quantity into the rows' unmatchqty or unmatchqty3
 * field. All methods are static, and the only field is the logger.
 */
package kd.scm.pur.business;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.sccore.business.CheckAvailableBasicQtyHelper;

/**
 * 采购校验单相关的可匹配数量计算
 *
 */
public final class PurAvailableCheckBasicQtyHelper {

    private static final Log log = LogFactory.getLog(PurAvailableCheckBasicQtyHelper.class);

    /**
     * 计算校验单分录的可用数量及可用基本数量
     *
     * @param checkEntryIds 校验单分录ID
     * @param customParamMap 自定义参数
     * @return 分录ID对应的可用数量（qty）与可用基本数量（basicqty）
     */
    public static Map<Long, Map<String, BigDecimal>> assembleMatchAvailableBasicQty(Collection<Long> checkEntryIds, Map<String, String> customParamMap) {
        // 查询校验单分录数据
        List<DynamicObject> queryCheckData = PurStockAvailableMatchBasicQtyHelper.queryData("pur_check",
                new QFilter("materialentry.id", "in", checkEntryIds), "materialentry.id entryid,"
                        + "materialentry.material material," + "materialentry.unit unit,"
                        + "materialentry.basicunit basicunit," + "materialentry.qty qty,"
                        + "materialentry.basicqty basicqty,"
                        + "materialentry.linetype.controlcriterion controlcriterion," + "materialentry.inqty inqty,"
                        + "materialentry.unmatchqty unmatchqty,"
                        + "materialentry.srcentryid srcentryid," + "materialentry.suminvqty suminvqty,"
                        + "materialentry.srcbilltype srcbilltype",
                "");
        // Groups source entry IDs by source bill type, so the source helper is called once per
        // type. The HashSet drops duplicate IDs when several check entries share one source entry.
        Map<String, Collection<Long>> checkData = new HashMap<>(1024);
        // 物料
        Collection<Long> materialIds = new HashSet<>(1024);
        // 某些单据的计量单位
        Collection<Long> unitIds = new HashSet<>(1024);
        for (DynamicObject bill : queryCheckData) {
            materialIds.add(bill.getLong("material"));
            unitIds.add(bill.getLong("unit"));
            unitIds.add(bill.getLong("basicunit"));
            String srcBillType = bill.getString("srcbilltype");
            // The put after the add is what registers a newly created set, and it is harmless for
            // an existing one.
            Collection<Long> stepSrcEntryIds = checkData.get(srcBillType);
            if (stepSrcEntryIds == null) {
                stepSrcEntryIds = new HashSet<>(1024);
            }
            String srcEntryId = bill.getString("srcentryid");
            // A null or non-numeric srcentryid makes Long.parseLong throw, which aborts the whole
            // call.
            stepSrcEntryIds.add(Long.parseLong(srcEntryId));
            checkData.put(srcBillType, stepSrcEntryIds);
        }
        Map<Long, Map<String, BigDecimal>> checkAvailableDataMap = new HashMap<>(1024);
        // 获取某些源单可匹配数量
        Map<String, Map<String, BigDecimal>> matchAvailableBasicQty = new HashMap<>(1024);
        // The result is keyed by source entry ID in string form and is looked up with
        // getString("srcentryid") below. The call also writes a "srcbilltype" key into the
        // caller's customParamMap.
        matchAvailableBasicQty.putAll(assembleFullMatchQty(checkData, customParamMap));
        // 获取计量单位等基础信息
        Map<Object, DynamicObject> materialCaches = BusinessDataServiceHelper
                .loadFromCache(materialIds.toArray(), "bd_material");
        // Both the row unit and the basic unit are loaded, because the conversion below needs both
        // unit objects.
        Map<Object, DynamicObject> measureunitsCache = BusinessDataServiceHelper
                .loadFromCache(unitIds.toArray(), "bd_measureunits");
        // These holders are reused across rows. suminvBasicQty is reassigned on every row before
        // it is read, so no value carries over from an earlier row.
        Map<String, BigDecimal> srcMatchQty = null;
        Map<String, BigDecimal> rowMap = null;
        // 累计开票基本数量
        BigDecimal suminvBasicQty = BigDecimal.ZERO;
        // 计算某些源单可匹配数量
        for (DynamicObject bill : queryCheckData) {

            String srcEntryId = bill.getString("srcentryid");
            Long entryId = bill.getLong("entryid");
            BigDecimal qty = bill.getBigDecimal("qty");
            BigDecimal suminvqty = bill.getBigDecimal("suminvqty");
            BigDecimal basicQty = bill.getBigDecimal("basicqty");
            Object material = bill.get("material");
            Object unit = bill.get("unit");
            Object basicunit = bill.get("basicunit");
            srcMatchQty = matchAvailableBasicQty.get(srcEntryId);
            BigDecimal availableQty = BigDecimal.ZERO;
            BigDecimal availableBasicQty = BigDecimal.ZERO;
            /**
             * 计量单位与基本计量单位相同时，累计开票基本数量即累计开票数量；不同时按单位换算得出，结果为空或0则取累计开票数量
             */
            if (unit.equals(basicunit)) {
                suminvBasicQty = suminvqty;
            } else {
                suminvBasicQty = CommonUtil.getDesQtyConv(materialCaches.get(material),
                        measureunitsCache.get(unit), suminvqty, measureunitsCache.get(basicunit));
                if (suminvBasicQty == null || suminvBasicQty.compareTo(BigDecimal.ZERO) == 0) {
                    suminvBasicQty = suminvqty;
                }

            }
            // When a source figure exists, the invoiced amount is taken off the source's
            // unverified quantity rather than off this row's qty. For example, unverifyqty 100
            // with suminvqty 30 gives availableQty 70. The result is not clamped, so it can go
            // negative. Both the unverifyqty and unverifybaseqty keys must be present.
            if (srcMatchQty != null) {
                // 未勾稽出入库基本数量
                BigDecimal unverifyqty = srcMatchQty.get("unverifyqty");
                BigDecimal unverifybaseqty = srcMatchQty.get("unverifybaseqty");
                availableQty = unverifyqty.subtract(suminvqty);
                availableBasicQty = unverifybaseqty.subtract(suminvBasicQty);
                // 若未找到源单可匹配数量，则以本行数量扣减累计开票数量
            } else {
                // Example: qty 50, basicqty 100 and suminvqty 20 with a converted suminvBasicQty
                // of 40 give qty 30 and basicqty 60.
                availableQty = qty.subtract(suminvqty);
                availableBasicQty = basicQty.subtract(suminvBasicQty);
            }
            // A fresh map is built for each row so that entries never share a value map. Two rows
            // with the same entryid would leave only the later one.
            rowMap = new HashMap<>(2);
            rowMap.put("basicqty", availableBasicQty);
            rowMap.put("qty", availableQty);

            checkAvailableDataMap.put(entryId, rowMap);
        }
        // The guard means the JSON serialization only runs when debug logging is enabled.
        if (log.isDebugEnabled()) {
            log.debug("PurAvailableStockBasicQtyService#getOrderStockBasicQty#orderAvailableDataMap:{}",
                    SerializationUtils.toJsonString(checkAvailableDataMap));
        }

        return checkAvailableDataMap;
    }

    /**
     * 按源单分录设置可匹配数量（unmatchqty）
     *
     * @param purDetailList 明细行
     */
    public static void assembleDetailmatchQty(Collection<DynamicObject> purDetailList) {
        // 按源单类型归集源单分录ID
        Map<String, Collection<Long>> checkData = new HashMap<>(1024);
        // Here the row's own entryid is treated as the source entry ID, grouped by srcbilltype in
        // the same way as above.
        for (DynamicObject row : purDetailList) {
            String srcBillType = row.getString("srcbilltype");
            String srcEntryId = row.getString("entryid");
            Collection<Long> stepSrcEntryIds = checkData.get(srcBillType);
            if (stepSrcEntryIds == null) {
                stepSrcEntryIds = new HashSet<>(1024);
            }
            stepSrcEntryIds.add(Long.parseLong(srcEntryId));
            checkData.put(srcBillType, stepSrcEntryIds);
        }
        // 获取某些源单可匹配基本数量
        Map<String, BigDecimal> matchAvailableBasicQty = new HashMap<>(1024);
        // This map is a fresh one because assembleFullMatchQty writes the mapped entity into it.
        Map<String, String> customParamMap = new HashMap<>(8);
        // With no rows there is nothing to query, so the lookup is skipped and the write-back loop
        // does nothing.
        if (!checkData.isEmpty()) {
            matchAvailableBasicQty.putAll(assembleAvailableMatchQty(checkData, customParamMap));
        }
        BigDecimal availableMatchQty = null;
        // 回写某些源单可配数量
        for (DynamicObject row : purDetailList) {
            String srcEntryId = row.getString("entryid");
            // A row whose ID has no result gets zero. A row whose result is present but null keeps
            // its existing unmatchqty, since the check below only skips nulls stored in the map.
            availableMatchQty = matchAvailableBasicQty.getOrDefault(srcEntryId, BigDecimal.ZERO);
            if (availableMatchQty != null) {
                row.set("unmatchqty", availableMatchQty);
            }

        }
    }

    /**
     * 业务方向处理，委托给CheckAvailableBasicQtyHelper
     * @param purDetailList 明细行
     */
    public static void assembleDetailBusinessDirect(Collection<DynamicObject> purDetailList) {
        CheckAvailableBasicQtyHelper.assembleDetailBusinessDirect(purDetailList);
    }


    /**
     * 按源单分录设置可匹配数量（unmatchqty3）
     *
     * @param purDetailList 明细行
     */
    public static void modifyDetailmatchQty(Collection<DynamicObject> purDetailList) {
        // 按源单类型归集源单分录ID
        Map<String, Collection<Long>> checkData = new HashMap<>(1024);
        // Same steps as assembleDetailmatchQty, but it reads srcbilltype3 and entryid3 and writes
        // unmatchqty3.
        for (DynamicObject row : purDetailList) {
            String srcBillType = row.getString("srcbilltype3");
            String srcEntryId = row.getString("entryid3");
            Collection<Long> stepSrcEntryIds = checkData.get(srcBillType);
            if (stepSrcEntryIds == null) {
                stepSrcEntryIds = new HashSet<>(1024);
            }
            stepSrcEntryIds.add(Long.parseLong(srcEntryId));
            checkData.put(srcBillType, stepSrcEntryIds);
        }
        // 获取某些源单可匹配基本数量
        Map<String, BigDecimal> matchAvailableBasicQty = new HashMap<>(1024);
        Map<String, String> customParamMap = new HashMap<>(8);
        if (!checkData.isEmpty()) {
            matchAvailableBasicQty.putAll(assembleAvailableMatchQty(checkData, customParamMap));
        }
        BigDecimal availableMatchQty = null;
        // 回写某些源单可配数量
        for (DynamicObject row : purDetailList) {
            String srcEntryId = row.getString("entryid3");
            // A missing ID yields zero, and a stored null leaves unmatchqty3 unchanged.
            availableMatchQty = matchAvailableBasicQty.getOrDefault(srcEntryId, BigDecimal.ZERO);
            if (availableMatchQty != null) {
                row.set("unmatchqty3", availableMatchQty);
            }
        }
    }

    /**
     * 获取某些源单可匹配数量
     * 
     * @param checkData 源单类型对应的源单分录ID
     * @param customParamMap 自定义参数
     * @return 源单分录ID对应的未勾稽数量
     */
    public static Map<String, BigDecimal> assembleAvailableMatchQty(Map<String, Collection<Long>> checkData,
            Map<String, String> customParamMap) {

        Map<String, BigDecimal> checkAvailableDataMap = new HashMap<>(1024);
        // 获取某些源单可匹配数量
        Map<String, Map<String, BigDecimal>> fullMatchQtyMap = assembleFullMatchQty(checkData, customParamMap);
        Map<String, BigDecimal> srcMatchQty = null;
        // Reduces each per-entry figure map to its unverifyqty alone. Null figure maps are
        // skipped, so their IDs are absent from the result.
        for (Map.Entry<String, Map<String, BigDecimal>> entry : fullMatchQtyMap.entrySet()) {
            srcMatchQty = entry.getValue();
            if (srcMatchQty != null) {
                checkAvailableDataMap.put(entry.getKey(), srcMatchQty.get("unverifyqty"));
            }
        }

        return checkAvailableDataMap;
    }

    /**
     * 获取某些源单可匹配数量
     * 
     * @param checkData 源单类型对应的源单分录ID
     * @param customParamMap 自定义参数
     * @return 源单分录ID对应的可匹配数量明细
     */
    private static Map<String, Map<String, BigDecimal>> assembleFullMatchQty(Map<String, Collection<Long>> checkData,
            Map<String, String> customParamMap) {

        Map<String, Map<String, BigDecimal>> checkAvailableDataMap = new HashMap<>(1024);
        // 获取某些源单可匹配数量
        String srcBillType = null;
        String entity = null;
        // Runs one source-helper query per source bill type and merges all results into one map
        // keyed by source entry ID. A later type overwrites any equal key from an earlier one.
        for (Map.Entry<String, Collection<Long>> entry : checkData.entrySet()) {
            srcBillType = entry.getKey();
            // Inbound and return types, purchase and supplier-side alike, read from im_purinbill.
            // The four receipt types read from im_purreceivebill. A type in neither list leaves
            // entity as it was on the previous iteration, or null on the first.
            if ("pur_instock".equals(srcBillType) || "pur_return".equals(srcBillType) || "scp_instock".equals(
                    srcBillType) || "scp_return".equals(srcBillType)) {

                entity = "im_purinbill";

            } else if ("pur_receipt".equals(srcBillType) || "pur_receipt_return".equals(srcBillType) || "scp_receipt"
                    .equals(srcBillType) || "scp_return_receipt".equals(srcBillType)) {

                entity = "im_purreceivebill";
            }
            // This overwrites the same key in the caller's map on every iteration, so after return
            // the map holds the entity of the last type processed.
            customParamMap.put("srcbilltype", entity);
            checkAvailableDataMap.putAll(PurStockAvailableMatchBasicQtyHelper
                    .assembleMatchAvailableBasicQty(entry.getKey(), entry.getValue(), customParamMap));
        }
        return checkAvailableDataMap;
    }

}
