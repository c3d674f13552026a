package com.lorlabex.ui.account.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.SizeAdapter;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.ui.account.KGUIAccount;

import org.json.JSONObject;

/**
 * Frame of the account manager's popups: a translucent cover, a centred panel with the title
 * bar on top, and a close button at the panel's top right corner. Pages add their rows to panel.
 */
class KGPopupView extends KGViewGroup {

    protected final Activity mActivity;
    protected final SizeAdapter adapter;
    protected final LinearLayout panel;
    protected final TextView tv_title;
    protected final ImageView iv_close;

    KGPopupView(Activity activity, int designW) {
        super(activity);
        mActivity = activity;
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        adapter = new SizeAdapter(UIUtil.scWidth(), UIUtil.scHeight(), 1280, 720);
        int contentW = adapter.widthMatch(designW);
        int titleH = UIUtil.dp2px(activity, 35);

        panel = new LinearLayout(activity);
        panel.setId(UIUtil.getId(activity, "kg_tools__message_panel"));
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentW, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(panel, layoutParams);

        tv_title = new TextView(activity);
        tv_title.setId(UIUtil.getId(activity, "kg_tools__title"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextSize(18);
        tv_title.setTextColor(UIUtil.getColor(activity, "kg_ui_account__pop_title"));
        tv_title.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup_title"));
        panel.addView(tv_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleH));

        // added after the panel, so it draws over the title bar
        iv_close = new ImageView(activity);
        iv_close.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__btn_popup_close"));
        layoutParams = new RelativeLayout.LayoutParams(titleH, titleH);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, panel.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, panel.getId());
        addView(iv_close, layoutParams);
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    /**
     * Hands an event code, with its parameters if any, to the account manager's callback.
     */
    static void sendEvent(int eventCode, JSONObject parameters) {
        if (KGUIAccount.getInstance().getCallback() != null) {
            JSONObject data = JsonUtil.put("eventCode", eventCode);
            if (parameters != null) {
                JsonUtil.put(data, "parameters", parameters);
            }
            KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(data);
        }
    }
}
