/*
 * Draws one role as a card row and reports taps on it. The constructor places several views: a
 * hidden select mark at the top start, a round avatar centered vertically, and the role name
 * beside the avatar. It also places the last-login time at the top end and a level-and-server line
 * under the name. It uses start/end rules from API 17 and left/right rules below that. setData
 * fills the views from one role and calls updateBack, which shows the select mark and selected
 * state only when that role equals the selected one passed in.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.RoleData;

public class RoleItemView extends FunViewGroup<RoleItemView> {

    private final TextView tvName, tvLoginTime, tvDetail;
    private final ImageView ivHead, ivSelect;
    /**
     * The role bound by setData. updateBack compares against it, so setData must run before
     * updateBack.
     */
    private RoleData currentRole;
    /**
     * Called on every tap without a null check, so the constructor must be given a listener.
     */
    private OnRoleClickListener roleClickListener;

    public RoleItemView(Context context, OnRoleClickListener roleClickListener) {
        super(context);
        this.setGroupAndViewId(FunRole.VIEW_GROUP, RoleItemView.class.getName());
        this.setAxureSize(1332, 750);
        this.roleClickListener = roleClickListener;
        // The card is 121 design units tall with 5 above and 5 below, so each card takes 131 units
        // of list height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(121));
        params.setMargins(0, realSize(5), 0, realSize(5));
        this.setLayoutParams(params);

        // The name and login-time rows share this height, and the login time aligns to the name's
        // top, so both sit on one line.
        int innerHeight = realSize(30);
        int fontSize = realSize(20);

        //选择标志
        ivSelect = new ImageView(context);
        RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(realSize(18), realSize(18));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            selectParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            selectParams.setMarginStart(realSize(7));
        } else {
            selectParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            selectParams.leftMargin = realSize(7);
        }
        selectParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        selectParams.topMargin = realSize(7);
        addView(ivSelect, selectParams);
        // Stays hidden until updateBack finds that this card's role is the selected one.
        ivSelect.setVisibility(View.GONE);
        ImgLoader.load("android_asset://role-management/fp_role_management__select_icon.png").into(ivSelect);

        //头像
        ivHead = new ImageView(this.getContext());
        // Generated ids let the name and detail views anchor to the avatar and to each other
        // through RelativeLayout rules.
        ivHead.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(realSize(80), realSize(80));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            headParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            headParams.setMarginStart(realSize(20));
        } else {
            headParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            headParams.leftMargin = realSize(20);
        }
        headParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(ivHead, headParams);

        //角色名
        tvName = new TextView(this.getContext());
        tvName.setId(FunResUtil.generateViewId());
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tvNameParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, innerHeight);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tvNameParams.addRule(RelativeLayout.END_OF, ivHead.getId());
            tvNameParams.setMarginStart(realSize(16));
        } else {
            tvNameParams.addRule(RelativeLayout.RIGHT_OF, ivHead.getId());
            tvNameParams.leftMargin = realSize(16);
        }
        tvNameParams.topMargin = realSize(27);
        addView(tvName, tvNameParams);

        //登录时间
        tvLoginTime = new TextView(this.getContext());
        tvLoginTime.setId(FunResUtil.generateViewId());
        tvLoginTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tvLoginTime.setTextColor(Color.parseColor("#666666"));
        tvLoginTime.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams tvLoginTimeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, innerHeight);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tvLoginTimeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            tvLoginTimeParams.setMarginEnd(realSize(17));
        } else {
            tvLoginTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvLoginTimeParams.rightMargin = realSize(17);
        }
        tvLoginTimeParams.addRule(RelativeLayout.ALIGN_TOP, tvName.getId());
        addView(tvLoginTime, tvLoginTimeParams);

        //等级和区服信息
        tvDetail = new TextView(this.getContext());
        tvDetail.setId(FunResUtil.generateViewId());
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tvDetail.setTextColor(Color.parseColor("#666666"));

        RelativeLayout.LayoutParams tvDetailParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tvDetailParams.addRule(RelativeLayout.ALIGN_START, tvName.getId());
        } else {
            tvDetailParams.addRule(RelativeLayout.ALIGN_LEFT, tvName.getId());
        }
        tvDetailParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This matches the name's top margin of 27, so the two text lines sit evenly inside the
        // 121-unit card.
        tvDetailParams.bottomMargin = realSize(27);
        addView(tvDetail, tvDetailParams);

        setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_card"));
    }

    /**
     * currentRole is the role shown on this card and role is the currently selected one.
     * currentRole must not be null because its getters are read directly. The avatar is drawn as a
     * circular RoundedBitmapDrawable built from the loaded bitmap.
     */
    public void setData(RoleData currentRole, RoleData role) {
        this.currentRole = currentRole;
        ImgLoader.load(currentRole.getAvatar()).transformDrawable(new ITransformDrawable() {
            @Override
            public Drawable transform(Request request, Bitmap bitmap) {
                RoundedBitmapDrawable roundedBitmapDrawable
                        = RoundedBitmapDrawableFactory.create(
                        FunSdk.getActivity().getResources(), bitmap);
                roundedBitmapDrawable.setCircular(true);
                return roundedBitmapDrawable;
            }

            @Override
            public String getKey(Request request) {
                return null;
            }

            @Override
            public boolean isCreateBitmap() {
                return false;
            }
        }).asDrawable().into(ivHead);

        tvName.setText(currentRole.getRole_name());
        tvLoginTime.setText(FunStrUtil.format(FunResUtil.getString("fp_role_management__login_time"), getTime(currentRole.getLastLogin())));
        // Level and server are each formatted from their own string resource and joined with four
        // spaces.
        String detail = FunStrUtil.format(FunResUtil.getString("fp_role_management__level"), currentRole.getLevel()) + "    "
                + FunStrUtil.format(FunResUtil.getString("fp_role_management__server"), currentRole.getServer_name());
        tvDetail.setText(detail);
        // Replaces any listener set by an earlier setData, so a reused card reports only the role
        // it was last given.
        setOnClickListener((v) -> {
            roleClickListener.onRoleClick(currentRole);
        });

        updateBack(role);
    }

    /**
     * Can be called alone after setData to move the select mark and selected state without
     * reloading the text or avatar.
     */
    public void updateBack(RoleData role){
        if (currentRole.equals(role)) {
            ivSelect.setVisibility(View.VISIBLE);
            this.setSelected(true);
        } else {
            ivSelect.setVisibility(View.GONE);
            this.setSelected(false);
        }
    }

    public interface OnRoleClickListener {
        void onRoleClick(RoleData bean);
    }

    /**
     * timeStamp is in seconds and is scaled to milliseconds for DateFormat, which formats it in
     * the device's time zone. For example, 60 becomes 60000 ms, one minute after the epoch. The
     * pattern shows no year.
     */
    private static String getTime(long timeStamp) {
        return DateFormat.format("MM-dd HH:mm:ss", timeStamp * 1000L).toString();
    }

}
