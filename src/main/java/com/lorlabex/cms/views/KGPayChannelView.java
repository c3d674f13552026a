/*
 * Shows a translucent modal panel with one tile for each "wechat" or "alipay" entry in
 * supportPayChannel, in list order; other entries get no tile. Tapping a tile plays a short pulse,
 * reports the matching channel name to the closed listener if one is set, and closes the window
 * 200 ms later. The close button closes without reporting anything. setOnKGViewClosedListener
 * returns this, so the listener can be chained onto construction before showing.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.R;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.util.List;

public class KGPayChannelView extends KGViewGroup {

    private Activity activity;
    private LinearLayout ll_icon_panel;
    /**
     * Receives the chosen channel string; if it is null, tapping a tile only closes the window.
     */
    private OnKGViewClosedListener mClosedListener;

    public KGPayChannelView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        final int btn_size = UIUtil.dp2px(activity, 40);
        final int icon_space = UIUtil.dp2px(activity, 50);
        final int icon_margin = UIUtil.dp2px(activity, 35);
        final int icon_size = UIUtil.dp2px(activity, 90);
        final int channel_icon_size = UIUtil.dp2px(activity, 50);
        // The panel width is (3 × 35 + 90) × 2 = 390 dp in px. Two tiles with their 35 dp side
        // margins take 320 of that.
        final int panel_width = (icon_margin * 3 + icon_size) * 2;

        ll_icon_panel = new LinearLayout(activity);
        ll_icon_panel.setId(UIUtil.getId(activity, "kg_tools__message_panel"));
        ll_icon_panel.setOrientation(LinearLayout.HORIZONTAL);
        ll_icon_panel.setGravity(Gravity.CENTER);
        // The height is the tile (90) plus three 50 dp spaces plus the 40 dp title, i.e. 280 dp.
        // The tiles' top and bottom margins use two of the spaces.
        LayoutParams par_panel = new LayoutParams(panel_width, icon_size + icon_space * 3 + btn_size);
        par_panel.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(ll_icon_panel, par_panel);
        ll_icon_panel.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__popup_bg"));

        TextView tv_title = new TextView(activity);
        tv_title.setBackgroundDrawable(null);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(14);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine();
        LayoutParams par_title = new LayoutParams(panel_width, btn_size);
        par_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The title is not inside the LinearLayout; it is overlaid on the panel's top edge.
        par_title.addRule(RelativeLayout.ALIGN_TOP, ll_icon_panel.getId());
        addView(tv_title, par_title);
        tv_title.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__popup_title_bg"));
        tv_title.setText(R.string.kg_cms__pay_channel_title);

        ImageView btn_close = new ImageView(activity);
        int cdp = UIUtil.dp2px(activity, 1);
        btn_close.setPadding(cdp, cdp, cdp, cdp);
        btn_close.setBackgroundDrawable(null);
        LayoutParams par_btnClose = new LayoutParams(btn_size, btn_size);
        par_btnClose.addRule(RelativeLayout.ALIGN_TOP, ll_icon_panel.getId());
        // The close button is pinned to the panel's top-right corner, 1 dp in from the right edge.
        par_btnClose.addRule(RelativeLayout.ALIGN_RIGHT, ll_icon_panel.getId());
        par_btnClose.rightMargin = cdp;
        addView(btn_close, par_btnClose);
        btn_close.setImageResource(UIUtil.getDrawableId(activity, "kg_cms__btn_popup_close"));
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // Duplicate supported entries produce duplicate tiles, and the tiles follow list order,
        // which clickItem depends on.
        List<String> channelList = KGCMS.getInstance().getConfig().supportPayChannel;
        for (int i = 0; i < channelList.size(); i++) {
            String channel = channelList.get(i);
            if ("wechat".equals(channel)) {
                addChannelView(icon_size, channel_icon_size, icon_margin, icon_space, "kg_cms__wechat", R.string.kg_cms__wechat_zh);

            } else if ("alipay".equals(channel)) {
                addChannelView(icon_size, channel_icon_size, icon_margin, icon_space, "kg_cms__alipay", R.string.kg_cms__alipay);

            }
        }

    }

    private void addChannelView(int icon_size, int channel_icon_size, int icon_margin,
                                int icon_space, String channelIcon, int channelName) {
        LinearLayout ll_container = new LinearLayout(activity);
        ll_container.setOrientation(LinearLayout.VERTICAL);
        ll_container.setGravity(Gravity.CENTER);
        // Each tile is a square icon_size box with icon_margin on the sides and icon_space above
        // and below.
        LinearLayout.LayoutParams par_container = new LinearLayout.LayoutParams(icon_size, icon_size);
        par_container.rightMargin = icon_margin;
        par_container.leftMargin = icon_margin;
        par_container.bottomMargin = icon_space;
        par_container.topMargin = icon_space;
        ll_icon_panel.addView(ll_container, par_container);
        ll_container.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__icon_pay_channel_bg"));

        ImageView iv_icon = new ImageView(activity);
        iv_icon.setBackgroundDrawable(null);
        iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams par_iv_icon = new LinearLayout.LayoutParams(channel_icon_size, channel_icon_size);
        ll_container.addView(iv_icon, par_iv_icon);
        iv_icon.setImageResource(UIUtil.getDrawableId(activity, channelIcon));

        TextView tv_name = new TextView(activity);
        tv_name.setTextColor(Color.WHITE);
        tv_name.setTextSize(12);
        tv_name.setText(channelName);
        tv_name.setSingleLine();
        LinearLayout.LayoutParams par_tv_name = new LinearLayout.LayoutParams(-2, -2);
        ll_container.addView(tv_name, par_tv_name);

        ll_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem(v);
            }
        });
    }

    private void clickItem(View v) {
        // Clearing the running animation lets a quick second tap restart the pulse.
        v.clearAnimation();
        // Grows the tile to 105% around its centre over 100 ms; fillAfter false returns it to
        // normal size afterwards.
        Animation scaleAnimation = new ScaleAnimation(1.0F, 1.05F, 1.0F, 1.05F, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(false);
        v.startAnimation(scaleAnimation);

        if (mClosedListener != null) {
            // the clicked item's position in the panel selects the channel
            int childIndex = -1;
            for (int i = 0; i < ll_icon_panel.getChildCount(); i++) {
                if (ll_icon_panel.getChildAt(i) == v) {
                    childIndex = i;
                    break;
                }
            }
            // The index counts only the supported entries of supportPayChannel.
            if (childIndex >= 0) {
                for (String channel : KGCMS.getInstance().getConfig().supportPayChannel) {
                    // Only supported names are counted, because the && short-circuits before the
                    // decrement. For example, with ["paypal", "alipay", "wechat"] and the second
                    // tile tapped (index 1), "paypal" is skipped, "alipay" takes 1 → 0, and
                    // "wechat" matches.
                    if (("wechat".equals(channel) || "alipay".equals(channel)) && childIndex-- == 0) {
                        mClosedListener.onClosed(channel);
                        break;
                    }
                }
            }
        }

        // Closes the window 200 ms later, so the 100 ms pulse is seen. The listener has already
        // been called by then, and the window closes even when no listener is set.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                closeCurrentWindow();
            }
        }, 200L);
    }

    public KGPayChannelView setOnKGViewClosedListener(OnKGViewClosedListener listener) {
        this.mClosedListener = listener;
        return this;
    }

}
