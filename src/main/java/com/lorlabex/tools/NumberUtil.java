/*
 * Each method forwards to FunStrUtil, so parsing rules and failure results are whatever that class
 * defines.
 */
package com.lorlabex.tools;

import com.milavia.sdk.base.utils.FunStrUtil;

/**
 * 字符串转数字, 解析失败时为 0 (见 {@link FunStrUtil})
 */
public final class NumberUtil {

    public static int toInt(String str) {
        return FunStrUtil.toInt(str);
    }

    public static long toLong(String str) {
        return FunStrUtil.toLong(str);
    }

    public static float toFloat(String str) {
        return FunStrUtil.toFloat(str);
    }
}
