package com.lorlabex.giftstore.event;

import java.math.BigDecimal;

/**
 * 金额格式化工具
 *
 * 将 BigDecimal 格式化为不带小数位的字符串（远离零方向进位到整数）。
 * 如果输入为 null，返回 "0"。
 */
public class DecimalUtil {

    /**
     * 将 BigDecimal 转换为不带小数点的字符串
     *
     * @param bd 要格式化的 BigDecimal，可以为 null
     * @return 格式化后的字符串，如果输入为 null，返回 "0"
     */
    public static String formatPlain(BigDecimal bd) {
        // Rounds away from zero, so 1.2 gives "2" and -1.2 gives "-2". Null gives "0".
        return (bd != null)
                ? bd.setScale(0, BigDecimal.ROUND_UP).toPlainString()
                : "0";
    }
}
