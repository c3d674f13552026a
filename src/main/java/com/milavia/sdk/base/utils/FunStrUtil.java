/*
 * Provides static string helpers: placeholder and key-based formatting, null-tolerant conversion
 * to text, masking of phone numbers, and number parsing. Failures are logged through FunLog
 * instead of being thrown, so callers must treat an empty string, null, 0 or the given default as
 * the failure signal.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

/**
 * 处理字符串的工具类
 */
public final class FunStrUtil {

    /**
     * 格式化字符串
     *
     * 占位符按出现顺序依次替换为参数, 括号内的内容不参与匹配.
     *
     * <pre>
     * {@code
     * // 直接使用参数
     * String string = FunStrUtil.format("{0} is {1}", 1, "beautiful");
     * // string = "1 is beautiful"
     *
     * // 打印列表时
     * List<String> strList = new ArrayList<>();
     * strList.add("1");
     * strList.add("2");
     * String list = FunStrUtil.format("list: {0}", strList);
     * // list = "list: [1, 2]"
     * }
     * </pre>
     *
     * @param str  待格式化的字符串
     * @param args 格式化的参数
     * @return 成功返回转换后的字符串 / 失败返回空字符串
     */
    public static String format(String str, Object... args) {
        String s = str;
        try {
            // With nothing to substitute the input is returned as is, including null.
            if (TextUtils.isEmpty(str) || args.length == 0) {
                return s;
            }
            StringBuilder result = new StringBuilder(str.length() * 2);
            int start = 0;
            int closeCount = 0;
            int closeIndex = 0;
            int openIndex = 0;
            int argIndex = 0;
            // Placeholders are matched by position, not by the number between the braces: each '}'
            // closes from the latest '{' and takes the next argument. Trace for "{0} is {1}" with
            // 1 and "beautiful": '}' at 2 appends args[0] and start becomes 3; '}' at 9 appends "
            // is " and args[1] and start becomes 10.
            for (int i = 0, len = str.length(); i < len; i++) {
                char c = str.charAt(i);
                if (c == '{') {
                    openIndex = i;
                } else if (c == '}') {
                    closeCount++;
                    closeIndex = i;
                }
                // 找到一对 {} 时替换为下一个参数
                if (closeCount > 0 && closeIndex > openIndex) {
                    result.append(str, start, openIndex);
                    // More placeholders than arguments makes args[argIndex] throw; the catch below
                    // then logs the input and every argument and returns an empty string.
                    result.append(args[argIndex]);
                    argIndex++;
                    start = closeIndex + 1;
                    closeCount = 0;
                }
            }
            s = result.append(str, start, str.length()).toString();
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder(str.length() * 2);
            builder.append(str).append('#');
            for (Object arg : args) {
                builder.append(arg).append('|');
            }
            FunLog.w("[StrUtil|format] str format failed: {0}", builder, e);
            return "";
        }
        return s;
    }

    /**
     * 根据给定的key值格式化字符串
     *
     * @param str  待格式化字符串
     * @param key  格式化的key
     * @param args 参数
     * @return 若参数为空直接返回字符串
     */
    public static String format(String str, String[] key, String... args) {
        // Each key replaces only its first occurrence at or after the end of the previous match,
        // in key order; if key and args differ in length or args is empty, the string comes back
        // unchanged, or null for a null string.
        if (!TextUtils.isEmpty(str) && args.length != 0
                && key.length == args.length) {
            StringBuilder builder = new StringBuilder();
            int startIndex = 0;
            for (int i = 0; i < key.length; i++) {
                String find = key[i];
                int index;
                if ((index = str.indexOf(find, startIndex)) >= 0) {
                    // startIndex only moves forward; each key is searched from it, so a key
                    // occurring only before it is skipped.
                    builder.append(str, startIndex, index);
                    startIndex = index + find.length();
                    builder.append(args[i]);
                }
            }
            builder.append(str, startIndex, str.length());
            return builder.toString();
        }
        return toString(str);
    }

    public static String toString(Object nullable) {
        if (nullable == null) {
            // Unlike the two-argument overload, a null input is logged and null is returned rather
            // than a default.
            FunLog.d("[FunStrUtil|toString] obj is null");
            return null;
        }
        return nullable.toString();
    }

    public static String toString(Object nullable, String def) {
        if (nullable == null) {
            return def;
        }
        return nullable.toString();
    }

    /**
     * 将手机号码 4-7位置替换为****
     *
     * @param phoneNumber 原始的电话号码
     * @return 处理后的电话号码
     */
    public static String encryptPhoneNumber(String phoneNumber) {
        if (phoneNumber != null) {
            StringBuilder sb = new StringBuilder();
            int length = phoneNumber.length();
            // 防止长度不足8位时引发越界问题.
            if (length - 8 < 0) {
                FunLog.w("[FunStrUtil|encryptPhoneNumber] phone number error");
                return "";
            }
            // Example: "13812345678" keeps its first 3 and last 4 characters and becomes
            // "138****5678"; the 4 characters before the last 4 are dropped, so any input of 8 or
            // more characters works.
            sb.append(phoneNumber, 0, length - 8);
            sb.append("****");
            sb.append(phoneNumber, length - 4, length);
            return sb.toString();
        }
        return "";
    }

    // #################################################### Parse #########################################################

    /**
     * 处理出错后返回0
     */
    public static int toInt(String str) {
        // Null and empty strings skip parsing silently; only text that fails to parse is logged,
        // and both cases give 0, so a 0 from here cannot tell a parsed "0" from bad input.
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toInt] parse failed, str:[{0}]", str, e);
            }
        }
        return 0;
    }

    /**
     * 处理出错后返回0
     */
    public static long toLong(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toLong] parse failed, str:[{0}]", str, e);
            }
        }
        return 0;
    }

    /**
     * 处理出错后返回默认值
     */
    public static long toLong(String str, long defaultValue) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toLong] parse failed, str:[{0}]", str, e);
            }
        }
        return defaultValue;
    }

    /**
     * 处理出错后返回0
     */
    public static float toFloat(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Float.parseFloat(str);
            } catch (NumberFormatException e) {
                FunLog.w("[FunStrUtil|toFloat] parse failed, str:[{0}]", str, e);
            }
        }
        return 0;
    }

    // ###############################################################################
    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }
}
