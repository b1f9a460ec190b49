/*
 * Sets each detail row's businessdirect from its srcbilltype: four return source types give
 * return, and anything else gives normal.
 */
package kd.scm.sccore.business;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 校验单可匹配数量的公共处理
 *
 */
public final class CheckAvailableBasicQtyHelper {

    /**
     * 业务方向处理：退货类源单为 return，其余为 normal
     *
     * @param purDetailList 明细行
     */
    public static void assembleDetailBusinessDirect(Collection<DynamicObject> purDetailList) {
        for (DynamicObject row : purDetailList) {
            String srcBillType = row.getString("srcbilltype");
            // Comparing from the literal side makes a null srcbilltype fall through to normal
            // instead of throwing.
            if ("pur_return".equals(srcBillType) || "scp_return".equals(srcBillType) || "pur_receipt_return".equals(
                    srcBillType) || "scp_return_receipt".equals(srcBillType)) {
                row.set("businessdirect", "return");
            } else {
                row.set("businessdirect", "normal");
            }
        }
    }
}
