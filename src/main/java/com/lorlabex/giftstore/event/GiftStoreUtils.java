/*
 * Static helpers for the gift store that build device JSON, format discounts, large counts,
 * thousands separators and countdown strings, and open detail popups as full-size overlays on a
 * root ViewGroup. The popup methods turn window coordinates into root coordinates by subtracting
 * the root's own window position. Most of them do nothing when a popup of the same class is
 * already registered with KGWindowManager. The language check reads the "lang" property, and that
 * property also decides the form of the discount text.
 */
package com.lorlabex.giftstore.event;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.RewardItem;
import com.lorlabex.giftstore.impl.views.GiftDetailPopup;
import com.lorlabex.giftstore.impl.views.PopTipsView;
import com.lorlabex.giftstore.impl.views.PropDetailPopup;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONObject;

public class GiftStoreUtils {

    /**
     * Returns a JSON string in which device_type is the manufacturer plus the model, device_os is
     * always "android", and device_system_version is the OS release string.
     */
    public static String getDeviceInfo() {
        String deviceType = Build.MANUFACTURER + " " + Build.MODEL;
        String deviceOS = Build.VERSION.RELEASE;

        JSONObject jsonObject = JsonUtil.put("device_type", deviceType);
        JsonUtil.put(jsonObject, "device_os", "android");
        JsonUtil.put(jsonObject, "device_system_version", deviceOS);

        return jsonObject.toString();
    }

    /**
     * The language property picks the branch, not isCn. In Chinese the value is shown in tenths
     * using integer division, so 85 gives "8折". Otherwise the percentage off is 100 minus the
     * value, so 85 gives "15%\noff" when isCn is true and "15%off" when it is false.
     */
    public static String getDiscountText(int totalDiscount, boolean isCn) {
        if (isChineseLanguage()) {
            return totalDiscount / 10 + "折";
        }

        return isCn ? ((100 - totalDiscount) + "%\noff") : ((100 - totalDiscount) + "%off");
    }


    /**
     * @description 格式化大数字统计
     * @example 100000000 -> 100M
     */
    public static String formatCompactNumber(String in) {
        // The string length, not the numeric value, chooses the unit, so a sign or a decimal point
        // counts as a character. Up to seven characters come back unchanged.
        if (in == null) {
            return "0";
        }
        if (in.length() < 8) {
            return in;
        }

        // Eight or nine characters are divided by one million and cut to two decimals. "12345678"
        // becomes 12.34, and "100000000" becomes 100.00, which stripTrailingZeros plus
        // toPlainString turn into "100M".
        if (in.length() < 10) {
            BigDecimal bigDecimal = new BigDecimal(in);
            BigDecimal divisor = new BigDecimal("1000000");
            bigDecimal = bigDecimal.divide(divisor, 2, BigDecimal.ROUND_DOWN);
            return bigDecimal.stripTrailingZeros().toPlainString() + "M";
        }

        // Ten or more characters are scaled to billions the same way, so "1234567890" gives
        // "1.23B".
        BigDecimal bigDecimal = new BigDecimal(in);
        BigDecimal divisor = new BigDecimal("1000000000");
        bigDecimal = bigDecimal.divide(divisor, 2, BigDecimal.ROUND_DOWN);

        return bigDecimal.stripTrailingZeros().toPlainString() + "B";
    }

    /**
     * @param num      要添加千分位的数字字符串
     * @param currency 货币符号 (如果存在)
     * @description 添加货币千分位分隔符
     * @example 100000000 -> 100,000,000
     */
    public static String formatThousands(String num, String currency) {
        // Short numbers with no currency need neither grouping nor a prefix.
        if (num.length() <= 3 && TextUtils.isEmpty(currency)) {
            return num;
        }

        StringBuilder sb = new StringBuilder();

        // Digits are appended in reverse with a comma after every third one, and the whole buffer
        // is reversed at the end. For "1234567" with "$", the buffer becomes "765,432,1$" and the
        // result is "$1,234,567".
        if (StrUtil.length(num) > 3) {
            for (int i = num.length() - 1, j = 0; i >= 0; i--) {
                sb.append(num.charAt(i));
                if (++j == 3) {
                    j = 0;
                    sb.append(',');
                }
            }

            // When the digit count is a multiple of three, the loop leaves a comma at the end,
            // which would become a leading comma after reversal. Without this step "123456" would
            // give ",123,456".
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.setLength(sb.length() - 1);
            }
            // The currency is appended backwards so that the final reverse puts it in front in its
            // original order.
            if (!TextUtils.isEmpty(currency)) {
                for (int i = currency.length() - 1; i >= 0; i--) {
                    sb.append(currency.charAt(i));
                }
            }
            return sb.reverse().toString();
        }
        // This point is reached only with three or fewer digits and a non-empty currency, so the
        // currency is simply prefixed.
        sb.append(currency);
        sb.append(num);

        return sb.toString();
    }

    /**
     * @param anchorView 锚点view
     * @description 在锚点处弹出tips
     */
    public static void showAnchorTip(View anchorView, GiftPackage data) {
        // Only one tip may be open at a time, so an already registered PopTipsView makes this call
        // a no-op.
        String popupId = PopTipsView.class.getName();
        if (KGWindowManager.getNativeWindow(popupId) != null) {
            return;
        }

        Activity activity = KGTools.getActivity();
        ViewGroup rootView = KGTools.getActivityContentView(activity);

        int[] anchorPosition = new int[2];
        anchorView.getLocationInWindow(anchorPosition);
        // The tip is aimed at the horizontal centre and the top edge of the anchor.
        int anchorX = anchorPosition[0];
        anchorX += anchorView.getWidth() / 2;
        int posY = anchorPosition[1];

        int[] position = new int[2];
        // Subtracting the content root's window position converts the anchor point into
        // coordinates inside the root, where the popup is added.
        rootView.getLocationInWindow(position);
        int offsetX = position[0];
        int offsetY = position[1];

        int width = KGGiftStore.realSize(189f);
        PopTipsView popupView = new PopTipsView(data, width);
        popupView.showAt(anchorX - offsetX, posY - offsetY);
        // The popup is added with -1 (MATCH_PARENT) in both directions, so it covers the whole
        // root.
        rootView.addView(popupView, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * @param rootView   root container
     * @description 显示绑定回调的商品详情popup
     */
    public static void showPopupWithCallback(ViewGroup rootView, int[] event, GiftPackageItem data) {

        // Shows the product popup without the price flag and lets the store's callbackTips handler
        // take the event first.
        showPopupWithTips(rootView, event, data, false, true);
    }

    /**
     * @param rootView   root container
     * @description 显示商品详情popup
     */
    public static void showPopupWithTips(ViewGroup rootView, int[] event, GiftPackageItem data, boolean isShowPrice, boolean isCallback) {
        // An open PropDetailPopup or GiftDetailPopup blocks this popup, so repeated taps do not
        // stack product detail views.
        String popupId = PropDetailPopup.class.getName();
        if (KGWindowManager.getNativeWindow(popupId) != null) {
            return;
        }
        popupId = GiftDetailPopup.class.getName();
        if (KGWindowManager.getNativeWindow(popupId) != null) {
            return;
        }

        // When callbacks are enabled and callbackTips returns true, the tap counts as handled and
        // no popup is built.
        if (isCallback && KGGiftStore.get().callbackTips(data)) {
            return;
        }

        int[] position = new int[2];
        rootView.getLocationInWindow(position);
        int offsetX = position[0];
        int offsetY = position[1];
        // event holds the tap's window x and y, and the root offsets move them into the root's
        // coordinate space.
        int x = event[0] - offsetX;
        int y = event[1] - offsetY;
        int width = KGGiftStore.realSize(280f);
        GiftDetailPopup popupView = new GiftDetailPopup(data, width);
        popupView.placeAt(x, y);
        rootView.addView(popupView, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * @description 显示礼包详情popup
     */
    public static void showGiftPopup(ViewGroup rootView, int[] event, RewardItem data) {
        // No open-popup check is made here, so each call adds a new PropDetailPopup built from the
        // reward's image, quality and text fields.
        int[] position = new int[2];
        rootView.getLocationInWindow(position);
        int offsetX = position[0];
        int offsetY = position[1];

        int x = event[0] - offsetX;
        int y = event[1] - offsetY;

        int width = KGGiftStore.realSize(280f);
        PropDetailPopup popupView = new PropDetailPopup(data.getImageQuality(), data.getImage(), data.getImageChip(), data.getQualityIcon(), data.getQualityColor(), data.getName(), data.getDesc(), width);
        popupView.placeAt(x, y);
        rootView.addView(popupView, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * @param builder    时间
     * @param remainTime 剩余时间（秒）
     * @param day        规定天数
     * @description 拼接时间
     */
    public static void appendCountdown(StringBuilder builder, int remainTime, int day) {

        // Behaves like the four-argument form with isZero false, so a non-positive time appends
        // nothing.
        appendCountdown(builder, remainTime, day, false);
    }

    /**
     * @param builder    时间
     * @param remainTime 剩余时间（秒）
     * @param day        规定天数
     * @description 拼接时间
     */
    public static void appendCountdown(StringBuilder builder, int remainTime, int day, boolean isZero) {
        // A non-positive time appends nothing unless isZero is set. In that case the time is
        // forced to zero and "00:00:00" is printed, provided day is not negative.
        if (remainTime < 1) {
            if (!isZero) {
                return;
            }
            remainTime = 0;
        }

        // The seconds are split into days, hours, minutes and seconds by removing each larger unit
        // in turn. For example, 90061 gives 1 day, 1 hour, 1 minute and 1 second.
        int mDay = remainTime / 60 / 60 / 24;
        remainTime -= mDay * 24 * 60 * 60;
        int mHour = remainTime / 60 / 60;
        remainTime -= mHour * 60 * 60;
        int mMinute = remainTime / 60;
        remainTime -= mMinute * 60;
        int mSecond = remainTime;

        // A countdown longer than day whole days appends nothing at all.
        if (mDay > day) {
            return;
        }
        // The day part appears only when it is non-zero, so 90061 renders as "1D 01:01:01" and
        // 3661 renders as "01:01:01".
        if (mDay > 0) {
            builder.append(mDay);
            builder.append('D');
            builder.append(' ');
        }
        // Each field below 10 gets a leading zero to keep two digits. Hours stay below 24 because
        // whole days were removed above.
        int cache = mHour;
        if (cache < 10) {
            builder.append('0');
        }
        builder.append(cache);
        builder.append(':');
        cache = mMinute;
        if (cache < 10) {
            builder.append('0');
        }
        builder.append(cache);
        builder.append(':');
        cache = mSecond;
        if (cache < 10) {
            builder.append('0');
        }
        builder.append(cache);
    }

    /**
     * Returns true only when some activity resolves the VIEW intent and is started. Any Throwable
     * from building, resolving or starting the intent, including a null activity, results in
     * false.
     */
    public static boolean openUrl(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static File getCachedImageFile(String cacheKey) {
        // The file is looked up in ImgLoader's disk cache under the MD5 of the cache key.
        return ImgLoader.getCache().findFileFromDisk(KGTools.md5(cacheKey));
    }

    public static boolean isChineseLanguage() {
        String language = (String) KGTools.getProperties("lang");
        // Returns true only for "zh-cn" or "zh_cn" in any letter case. A missing property compares
        // unequal and gives false.
        return ("zh-cn".equalsIgnoreCase(language) || "zh_cn".equalsIgnoreCase(language));
    }

}
