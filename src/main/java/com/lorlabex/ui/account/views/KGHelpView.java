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
import com.lorlabex.ui.account.R;

import org.json.JSONObject;

/**
 * Help page of the account manager: FAQ (4001), the game moderator (4002) and customer service
 * (4003). Each row sends its event code to the callback, which hands it on to the game.
 */
class KGHelpView extends KGViewGroup {

    private final Activity mActivity;

    KGHelpView(Activity activity) {
        super(activity);
        mActivity = activity;
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        SizeAdapter adapter = new SizeAdapter(UIUtil.scWidth(), UIUtil.scHeight(), 1280, 720);
        int contentW = adapter.widthMatch(800);
        int titleH = UIUtil.dp2px(activity, 35);

        LinearLayout panel = new LinearLayout(activity);
        panel.setId(UIUtil.getId(activity, "kg_tools__message_panel"));
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentW, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(panel, layoutParams);

        TextView tv_title = new TextView(activity);
        tv_title.setId(UIUtil.getId(activity, "kg_tools__title"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextSize(18);
        tv_title.setTextColor(UIUtil.getColor(activity, "kg_ui_account__pop_title"));
        tv_title.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup_title"));
        tv_title.setText(R.string.kg_ui_account__contact_customer_service);
        panel.addView(tv_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleH));

        int buttonW = adapter.widthMatch(480);
        int buttonH = adapter.heightMatch(70);
        int topMargin = adapter.heightMatch(30);
        addItem(panel, R.string.kg_ui_account__faq, 4001, buttonW, buttonH, topMargin);
        addItem(panel, R.string.kg_ui_account__contact_the_game_moderator, 4002, buttonW, buttonH, topMargin);
        addItem(panel, R.string.kg_ui_account__contact_customer_service, 4003, buttonW, buttonH, topMargin);
        View bottom = new View(activity);
        panel.addView(bottom, new LinearLayout.LayoutParams(1, topMargin));

        ImageView iv_close = new ImageView(activity);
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

    private void addItem(LinearLayout panel, int textId, final int eventCode, int w, int h, int topMargin) {
        TextView tv = new TextView(mActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setTextColor(UIUtil.getColor(mActivity, "kg_ui_account__btn_text"));
        tv.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"));
        tv.setText(textId);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        lp.topMargin = topMargin;
        panel.addView(tv, lp);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject data = JsonUtil.put("eventCode", eventCode);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(data);
                }
            }
        });
    }
}
