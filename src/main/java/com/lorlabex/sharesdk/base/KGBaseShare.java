/*
 * Shares content through Android's ACTION_SEND intent, either as an image stream or as plain text,
 * and sends it to one app package or to a system chooser. Subclasses supply only the target
 * package and the not-installed message. share() reads the map, builds the intent, picks a launch
 * route and reports 0 or -1 through the callback.
 */
package com.lorlabex.sharesdk.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public abstract class KGBaseShare extends BaseSocial{

    @Override
    public void initWithConfig(JSONObject cfg) {
        KGLog.i("[sdk-log-shareSdk]", "[KGSystemShareHelper|initWithConfig]==> ignore");
    }

    @Override
    public void share(Map<String, Object> shareInfo, ShareCallback callback) {

        Activity activity = KGTools.getActivity();

        Intent intent = new Intent(Intent.ACTION_SEND);

        String imagePath = shareInfo.get("share_image") == null ? null : String.valueOf(shareInfo.get("share_image"));

        // The image route needs share_priority to be exactly "image" and a non-empty path; a
        // missing priority or path falls back to text.
        if ("image".equals(shareInfo.get("share_priority")) && !TextUtils.isEmpty(imagePath)) {

            Uri uriForFile = FileUtil.getUriForFile(activity, new File(imagePath));

            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);

            // On API 24 and above, these grant flags let the receiving app open the stream URI.
            if(Build.VERSION.SDK_INT >= 24){
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

        } else {

            intent.setType("text/plain");

            String shareContent = shareInfo.get("share_content") == null ? null : String.valueOf(shareInfo.get("share_content"));
            String shareUrl = shareInfo.get("share_url") == null ? null : String.valueOf(shareInfo.get("share_url"));

            // Content and URL are joined by one space, so "Hi" and "x.y" give "Hi x.y"; content
            // alone keeps a trailing space, and with neither the text is empty.
            StringBuilder sb = new StringBuilder();

            if(!TextUtils.isEmpty(shareContent)){
                sb.append(shareContent).append(' ');
            }

            if(!TextUtils.isEmpty(shareUrl)){
                sb.append(shareUrl);
            }

            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        }

        String shareTitle = shareInfo.get("share_title")== null ? null : String.valueOf(shareInfo.get("share_title"));

        if (!TextUtils.isEmpty(shareTitle)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        }

        // An empty or null package opens the chooser over every app that handles the intent and
        // reports 0 straight away.
        if(TextUtils.isEmpty(getShareTypePackageName())){

            activity.startActivity(Intent.createChooser(intent, "share to"));
            callback.onResult(getSocialType(), 0);

        }else{

            intent.setPackage(getShareTypePackageName());

            try {

                // A null resolve means nothing in the pinned package handles the intent, which is
                // reported as -1 with the not-installed toast.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {

                    callback.onResult(getSocialType(), 0);

                    // On MIUI the pinned intent is started directly; elsewhere it is wrapped in a
                    // chooser.
                    if(isMIUI()){
                        activity.startActivity(intent);
                    }else{
                        activity.startActivity(Intent.createChooser(intent, "share to"));
                    }

                } else {

                    callback.onResult(getSocialType(), -1);
                    Toast.makeText(activity, notInstallTip(), Toast.LENGTH_LONG).show();

                }

            } catch (Exception e) {
                KGLog.w("[sdk-log-shareSdk]", "[KGSystemShareHelper|share]==> start activity failed", e);
                callback.onResult(getSocialType(), -1);

            }
        }
    }

    /**
     * True only when the class miui.os.MiuiInit can be loaded; any exception means false.
     */
    protected boolean isMIUI(){

        try {
            Class.forName("miui.os.MiuiInit");
            return true;
        } catch (Exception e) {

            KGLog.i("[sdk-log-shareSdk]", "[KGSystemShareHelper|isMIUI]==> not miui");

            return false;
        }
    }

    protected abstract String notInstallTip();
    protected abstract String getShareTypePackageName();
}
