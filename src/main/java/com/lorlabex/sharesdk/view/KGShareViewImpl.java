/*
 * Builds the share panel from a JSON array of channel names and one parameter map used for every
 * share. initView lays down a translucent backdrop that closes the window on a tap. Over it sits a
 * bottom bar with one button per channel plus Cancel. Tapping a channel runs shareTo, which closes
 * the window, looks the platform up by name in KGShareSDK and passes it the parameters. The
 * platform's result, or -1 when no platform is found, is turned into JSON by buildShareResultJson
 * and given to the host callback if one is set.
 */
package com.lorlabex.sharesdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.KGShareView;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.UIUtil;

import java.util.Map;

import org.json.JSONArray;

/**
 * Share panel at the bottom of the screen: one button per channel and a cancel button. Picking a
 * channel closes the panel and shares through that platform; its result goes to the share callback.
 */
public class KGShareViewImpl extends KGShareView {

    private final JSONArray mChannels;
    private final Map<String, Object> mParams;

    public KGShareViewImpl(Activity activity, JSONArray channels, Map<String, Object> params) {
        super(activity);
        // A null channel array becomes an empty one, so only the Cancel button appears.
        mChannels = channels == null ? new JSONArray() : channels;
        mParams = params;
    }

    @Override
    protected void initView() {
        // Alpha 120 of 255 gives black at about 47% opacity.
        setBackgroundColor(Color.argb(120, 0, 0, 0));
        setOnClickListener(v -> closeCurrentWindow());

        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(Color.rgb(245, 245, 245));
        // The clickable panel consumes its own taps, so touching the bar does not reach the
        // backdrop's close listener.
        panel.setClickable(true);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(160));
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(panel, panelParams);

        for (int i = 0; i < mChannels.length(); i++) {
            // Each entry is both the button label and the platform name, and its lowercase form
            // names the view id, e.g. "Twitter" gives kg_share__channel_twitter.
            final String channel = mChannels.optString(i);
            TextView item = createButton(channel, "kg_share__channel_" + channel.toLowerCase());
            item.setOnClickListener(v -> shareTo(channel));
            // Each button is 150 by 100 design units after scaling.
            panel.addView(item, new LinearLayout.LayoutParams(realSize(150), realSize(100)));
        }

        TextView cancel = createButton("Cancel", "kg_share__cancel");
        cancel.setOnClickListener(v -> closeCurrentWindow());
        panel.addView(cancel, new LinearLayout.LayoutParams(realSize(150), realSize(100)));
    }

    private TextView createButton(String text, String idName) {
        TextView tv = new TextView(getContext());
        int id = UIUtil.getId(getContext(), idName);
        // An id is applied only when the lookup returns a positive value; otherwise the view keeps
        // none.
        if (id > 0) {
            tv.setId(id);
        }
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.DKGRAY);
        // The size is given in pixels, scaled from a design size of 26.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        return tv;
    }

    private void shareTo(String channel) {
        // The panel closes first, so it is gone whatever the platform does next.
        closeCurrentWindow();
        BaseSocial social = KGShareSDK.getInstance().getSocialInstance(channel);
        BaseSocial.ShareCallback callback = (platform, result) -> {
            OnShareSDKCallback cb = KGShareSDK.getInstance().getCallback();
            if (cb != null) {
                cb.onShareSDKCallback(KGShareSDK.buildShareResultJson(platform, result));
            }
        };
        // An unknown channel reports -1 with the channel name as the platform, and no platform is
        // called.
        if (social == null) {
            callback.onResult(channel, -1);
        } else {
            // A platform that does not override share reports -1 at once through BaseSocial's
            // default.
            social.share(mParams, callback);
        }
    }
}
