/*
 * Builds, once per process, a JSON string of attribution fields from the assets file
 * attribution.json, adding a sub-channel code from FunChannelReader, and keeps it in attrChannel.
 * Later calls return that string, or an empty string once reading was attempted without producing
 * one.
 */
package com.obterex.sdk.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunChannelReader;
import com.obterex.sdk.ObterexSdkUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.io.File;

import org.json.JSONObject;

public class FunAttributionUtil {

    private static String attrChannel;
    private static boolean isRead = false;

    public static String getFunAttributionConfig() {

        try {

            if (!TextUtils.isEmpty(attrChannel)) {
                return attrChannel;
            }

            if (isRead) {
                return "";
            }

            String json = ObterexSdkUtils.getAssetsConfig("ObteRexLocalModule" + File.separator + "attribution.json");

            // isRead is set before parsing, so an empty file or any later failure makes every
            // following call return "" without rereading the asset.
            isRead = true;

            if (TextUtils.isEmpty(json)) {
                return "";
            }

            JSONObject srcList = JsonUtil.buildJSONObject(json);

            String packageId = srcList.optString("package_id");

            JSONObject dstList = new JSONObject();
            JsonUtil.put(dstList, "channel_id", srcList.optString("channel_id"));
            JsonUtil.put(dstList, "sub_channel_id", srcList.optString("sub_channel_id"));
            JsonUtil.put(dstList, "package_id", packageId);
            String subCode = FunChannelReader.getSubChannelCode();

            if (TextUtils.isEmpty(subCode)) {
                subCode = FunChannelReader.getTTChannelCode();
            }

            // Example: package_id "p1" with neither reader code available yields "p1.00000000".
            JsonUtil.put(dstList, "sub_channel_code", packageId + "." + (TextUtils.isEmpty(subCode) ? "00000000" : subCode));


            attrChannel = dstList.toString();

            return attrChannel;

        } catch (Throwable e) {
            KGLog.w("[sdk-log]", "getFunAttributionConfig ==> " + e.getMessage());
        }

        return "";
    }

}
