/*
 * Converts a quantity between measure units through their convertrate fields, rounding HALF_UP to
 * the target unit's precision.
 */
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 通用工具
 *
 */
public final class CommonUtil {

    /**
     * 按计量单位换算率换算数量：数量 × 源单位换算率 ÷ 目标单位换算率，按目标单位精度四舍五入
     *
     * @param material 物料
     * @param srcUnit 源计量单位
     * @param qty 数量
     * @param desUnit 目标计量单位
     * @return 换算后数量；物料、单位、数量或换算率缺失时为null
     */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject srcUnit, BigDecimal qty,
            DynamicObject desUnit) {
        if (material == null || srcUnit == null || desUnit == null || qty == null) {
            return null;
        }
        BigDecimal srcRate = srcUnit.getBigDecimal("convertrate");
        BigDecimal desRate = desUnit.getBigDecimal("convertrate");
        if (srcRate == null || desRate == null) {
            return null;
        }
        // For example, 5 pieces (rate 1) into boxes (rate 12) at precision 0 gives 5 × 1 ÷ 12 =
        // 0.41…, which rounds to 0. A desRate of zero makes divide throw ArithmeticException.
        return qty.multiply(srcRate).divide(desRate, (int) desUnit.getLong("precision"), RoundingMode.HALF_UP);
    }
}
