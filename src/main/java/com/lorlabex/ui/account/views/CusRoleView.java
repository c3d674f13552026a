/*
 * Builds a fixed-size role row in code: a square avatar at the left, three label/value text pairs
 * stacked top, middle and bottom beside it, a check marker at the top right, and a translucent
 * mask over everything. The constructor computes all sizes from the given width and height and
 * keeps the limits the values may use. updateUI then fills the values from a RoleData on the UI
 * thread, reloads the avatar only when its URL changes, and picks the mask, marker and background
 * from the role's selected and current flags.
 */
package com.lorlabex.ui.account.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.ui.account.R;
import com.lorlabex.ui.account.user.RoleData;

class CusRoleView extends RelativeLayout {

    private final int valueMaxWidth;
    /**
     * A third of the avatar size, used as the height limit for every label and value so three rows
     * fit beside the avatar.
     */
    private final float maxHeight;
    private final TextView tv_king;
    private final TextView tv_role_name;
    private final TextView tv_level;
    private final TextView tv_king_value;
    private final TextView tv_role_name_value;
    private final TextView tv_level_value;
    private final ImageView iv_avatar;
    private final View view_current;
    /**
     * Added last, so it is drawn above all other children; shown to dim rows that are not
     * selected.
     */
    private final View view_mask;

    CusRoleView(Context context, int width, int height) {
        super(context);
        iv_avatar = new ImageView(context);
        iv_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Ids are set only on the avatar and the labels because they are the RIGHT_OF anchors for
        // the views placed after them.
        iv_avatar.setId(R.id.kg_ui_account__role_avatar);
        iv_avatar.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__icon_account_frame"));

        int colorTitle = UIUtil.getColor(context, "kg_ui_account__content");
        int colorContent = UIUtil.getColor(context, "kg_ui_account__btn_text");

        int margin = context.getResources().getDimensionPixelOffset(R.dimen.kg_ui_account__kg_role_avatar_margin);
        // The avatar is square and takes the row height less two margins, e.g. height 120 and
        // margin 10 give 100 px.
        int avatarSize = height - margin - margin;
        LayoutParams lp_avatar = new LayoutParams(avatarSize, avatarSize);
        lp_avatar.setMargins(margin, 0, margin, 0);
        lp_avatar.addRule(CENTER_VERTICAL);
        this.addView(iv_avatar, lp_avatar);

        int df5 = UIUtil.dp2px(context, 5);
        // textAreaWidth is the text area beside the avatar. Labels get a quarter of it and values get the
        // rest minus a 5dp gap. For example, width 500, margin 10 and avatar 100 give textAreaWidth 380,
        // labels 95 and values 280.
        int textAreaWidth = width - avatarSize - margin - margin;
        int labelWidth = textAreaWidth / 4;
        int topMargin = UIUtil.dp2px(context, 5);
        // Integer division happens before the float conversion: avatar 100 gives 33, not 33.33.
        maxHeight = avatarSize / 3;
        valueMaxWidth = width - margin - margin - avatarSize - labelWidth - df5;

        tv_king = new TextView(context);
        tv_king.setId(R.id.kg_ui_account__role_king);
        tv_king.setTextSize(12);
        tv_king.setTextColor(colorTitle);
        tv_king.setGravity(Gravity.CENTER_VERTICAL);
        tv_king.setIncludeFontPadding(false);
        tv_king.setSingleLine();
        LayoutParams lp_king = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The three rows sit right of the avatar: this one at the top with this margin, the name
        // row at the vertical centre, and the level row at the bottom with the same margin.
        lp_king.topMargin = topMargin;
        lp_king.addRule(RIGHT_OF, iv_avatar.getId());
        this.addView(tv_king, lp_king);

        String king = UIUtil.getString(context, R.string.kg_ui_account__king);
        // Labels are fitted into labelWidth by maxHeight; the values later copy the resulting text
        // sizes in updateUI.
        TvUtil.autoFitText(tv_king, king, labelWidth, maxHeight);

        tv_king_value = new TextView(context);
        tv_king_value.setTextColor(colorContent);
        // This 5dp left padding is the gap subtracted when computing valueMaxWidth.
        tv_king_value.setPadding(df5, 0, 0, 0);
        tv_king_value.setSingleLine();
        tv_king_value.setIncludeFontPadding(false);
        tv_king_value.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp_king_value = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_king_value.topMargin = topMargin;
        // Anchored to the label rather than the avatar, so the value starts wherever the fitted
        // label ends.
        lp_king_value.addRule(RIGHT_OF, tv_king.getId());
        this.addView(tv_king_value, lp_king_value);


        tv_role_name = new TextView(context);
        tv_role_name.setId(R.id.kg_ui_account__role_name);
        tv_role_name.setTextSize(12);
        tv_role_name.setTextColor(colorTitle);
        tv_role_name.setSingleLine();
        tv_role_name.setIncludeFontPadding(false);
        tv_role_name.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp_name = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_name.addRule(CENTER_VERTICAL);
        lp_name.addRule(RIGHT_OF, iv_avatar.getId());
        this.addView(tv_role_name, lp_name);

        String name = UIUtil.getString(context, R.string.kg_ui_account__name);
        TvUtil.autoFitText(tv_role_name, name, labelWidth, maxHeight);

        tv_role_name_value = new TextView(context);
        tv_role_name_value.setTextColor(colorContent);
        tv_role_name_value.setPadding(df5, 0, 0, 0);
        tv_role_name_value.setSingleLine();
        tv_role_name_value.setIncludeFontPadding(false);
        tv_role_name_value.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp_name_value = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_name_value.addRule(CENTER_VERTICAL);
        lp_name_value.addRule(RIGHT_OF, tv_role_name.getId());
        this.addView(tv_role_name_value, lp_name_value);


        tv_level = new TextView(context);
        tv_level.setId(R.id.kg_ui_account__role_level);
        tv_level.setTextSize(12);
        tv_level.setSingleLine();
        tv_level.setTextColor(colorTitle);
        tv_level.setIncludeFontPadding(false);
        tv_level.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp_level = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_level.bottomMargin = topMargin;
        lp_level.addRule(ALIGN_PARENT_BOTTOM);
        lp_level.addRule(RIGHT_OF, iv_avatar.getId());
        this.addView(tv_level, lp_level);

        String level = UIUtil.getString(context, R.string.kg_ui_account__level);
        TvUtil.autoFitText(tv_level, level, labelWidth, maxHeight);

        tv_level_value = new TextView(context);
        tv_level_value.setTextColor(colorContent);
        tv_level_value.setPadding(df5, 0, 0, 0);
        tv_level_value.setSingleLine();
        tv_level_value.setIncludeFontPadding(false);
        tv_level_value.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp_level_value = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_level_value.bottomMargin = topMargin;
        lp_level_value.addRule(ALIGN_PARENT_BOTTOM);
        lp_level_value.addRule(RIGHT_OF, tv_level.getId());
        this.addView(tv_level_value, lp_level_value);

        view_current = new View(context);
        int df20 = UIUtil.dp2px(context, 20);
        // The row height is reused as the marker height: a third of it, with width at a 60:53
        // ratio, e.g. 120 gives 40 high by 45 wide in px.
        height = height / 3;
        LayoutParams lp_current = new LayoutParams(height * 60 / 53, height);
        // With no vertical rule the marker sits at the top, 20dp in from the right edge.
        lp_current.addRule(ALIGN_PARENT_RIGHT);
        lp_current.rightMargin = df20;
        this.addView(view_current, lp_current);

        view_mask = new View(context);
        // ARGB black with alpha 0x8C, roughly 55% opaque.
        view_mask.setBackgroundColor(0x8C000000);

        this.addView(view_mask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        KGLog.v("[sdk-log-UIAccount]", "[CusRoleView] ==> create cusRoleView succeed");
    }

    public void updateUI(final RoleData role) {
        // Posting runs the update on the UI thread's message queue rather than in the caller's
        // frame.
        post(new Runnable() {
            @Override
            public void run() {
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel value getTextSize
                // returns, so each value starts at its label's fitted size before being fitted to
                // valueMaxWidth and maxHeight.
                tv_king_value.setTextSize(0, tv_king.getTextSize());
                tv_role_name_value.setTextSize(0, tv_role_name.getTextSize());
                tv_level_value.setTextSize(0, tv_level.getTextSize());

                TvUtil.autoFitText(tv_king_value, role.getKingdom(), valueMaxWidth, maxHeight);
                TvUtil.autoFitText(tv_role_name_value, role.getPlayerName(), valueMaxWidth, maxHeight);
                TvUtil.autoFitText(tv_level_value, role.getCityLevel(), valueMaxWidth, maxHeight);
                // The icon URL is kept as the view's tag, so an unchanged URL skips the reload and
                // the first call always loads because the tag starts null; the URL must be
                // non-null since equals is called on it.
                if (!role.getPlayerIcon().equals(iv_avatar.getTag())) {//防止重复加载图片
                    iv_avatar.setTag(role.getPlayerIcon());
                    int res = UIUtil.getDrawableId(getContext(), "kg_ui_account__def_role_avatar");
                    ImgLoader.loadUrl(role.getPlayerIcon(), iv_avatar, res);
                }

                //根据选中状态切换遮罩和背景
                if (role.IsSelect()) {
                    view_mask.setVisibility(INVISIBLE);
                    // Only a row that is both selected and current gets the check marker and the
                    // bg_list_2 background; a selected row that is not current clears the marker.
                    if (role.isNow()) {
                        view_current.setBackgroundResource(UIUtil.getDrawableId(getContext(), "kg_ui_account__icon_list_check"));
                        setBackgroundResource(UIUtil.getDrawableId(getContext(), "kg_ui_account__bg_list_2"));
                    } else {
                        view_current.setBackgroundDrawable(null);
                        setBackgroundResource(UIUtil.getDrawableId(getContext(), "kg_ui_account__bg_list_1"));
                    }
                } else {
                    // Unselected rows are dimmed by the mask over the bg_list_1 background.
                    view_mask.setVisibility(VISIBLE);
                    setBackgroundResource(UIUtil.getDrawableId(getContext(), "kg_ui_account__bg_list_1"));
                }
            }
        });
    }
}
