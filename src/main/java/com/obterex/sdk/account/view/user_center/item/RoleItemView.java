/*
 * Builds one card for a game role in code. It has a select mark in the top start corner, a
 * circular avatar, the role name with a last-login time at the end of the same line, a
 * level-and-server line below, and a full-size empty message. setData chooses the state by fpid. A
 * value of 0 shows only the empty message and clears the other parts. Any other value fills the
 * fields, sets the click listener and calls updateBack, which marks the card when fpid equals the
 * given roleID.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class RoleItemView extends RelativeLayout {

    private FPGameRole currentRole;
    private FunSizeAdapter funSizeAdapter;

    public interface OnRoleClickListener {
        void onRoleClick(FPGameRole role);
    }

    private OnRoleClickListener roleClickListener;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvDetail;
    private ImageView ivSelect;
    private TextView tvLoginTime;
    private TextView tvEmpty;

    public RoleItemView(Context context, OnRoleClickListener roleClickListener) {
        super(context);
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        this.roleClickListener = roleClickListener;
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);
        initView(context);
    }

    private void initView(Context context) {
        int TEXT_SIZE = realSize(20);
        int HEIGHT = realSize(30);
        ivSelect = new ImageView(context);
        // The select mark is 18 units square, inset 7 units from the top and start edges. It stays
        // GONE until updateBack marks this role.
        LayoutParams params = new LayoutParams(realSize(18), realSize(18));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.addRule(ALIGN_PARENT_START);
            params.setMarginStart(realSize(7));
        } else {
            params.addRule(ALIGN_PARENT_LEFT);
            params.leftMargin = realSize(7);
        }
        params.addRule(ALIGN_PARENT_TOP);
        params.topMargin = realSize(7);
        addView(ivSelect, params);
        ivSelect.setVisibility(GONE);
        ImgLoader.load("android_asset://user_center/fp__user_center_select_icon.png").into(ivSelect);


        ivHead = new ImageView(context);
        ivHead.setId(FunResUtil.generateViewId());
        LayoutParams leftParams = new LayoutParams(realSize(80), realSize(80));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            leftParams.addRule(ALIGN_PARENT_START);
            leftParams.setMarginStart(realSize(20));
        } else {
            leftParams.addRule(ALIGN_PARENT_LEFT);
            leftParams.leftMargin = realSize(20);
        }

        leftParams.addRule(CENTER_VERTICAL);

        addView(ivHead, leftParams);
        tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        // HEIGHT fixes the name band so that the login time, which shares this height and is
        // top-aligned with the name, centres on the same line.
        LayoutParams tvLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, HEIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tvLayoutParams.addRule(END_OF, ivHead.getId());
            tvLayoutParams.setMarginStart(realSize(16));
        } else {
            tvLayoutParams.addRule(RIGHT_OF, ivHead.getId());
            tvLayoutParams.leftMargin = realSize(16);
        }
        tvLayoutParams.topMargin = realSize(27);
        addView(tvName, tvLayoutParams);



        tvLoginTime = new TextView(context);
        tvLoginTime.setId(FunResUtil.generateViewId());
        tvLoginTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        tvLoginTime.setTextColor(Color.parseColor("#666666"));
        tvLoginTime.setGravity(CENTER_VERTICAL);
        LayoutParams tvTimeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, HEIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tvTimeParams.addRule(ALIGN_PARENT_END);
            tvTimeParams.setMarginEnd(realSize(17));
        } else {
            tvTimeParams.addRule(ALIGN_PARENT_RIGHT);
            tvTimeParams.rightMargin = realSize(17);
        }
        // ALIGN_TOP with the name, together with the same HEIGHT and centred gravity, puts the
        // login time on the name's line, pinned 17 units from the end edge.
        tvTimeParams.addRule(ALIGN_TOP,tvName.getId());
        addView(tvLoginTime, tvTimeParams);

        tvDetail = new TextView(context);
        tvDetail.setId(FunResUtil.generateViewId());
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        tvDetail.setTextColor(Color.parseColor("#999999"));
        LayoutParams picLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The detail is anchored at the name's start and 27 units above the bottom, so it lines up
        // under the name.
        picLayoutParams.addRule(ALIGN_START, tvName.getId());
        picLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        picLayoutParams.bottomMargin = realSize(27);
        addView(tvDetail, picLayoutParams);
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));

        // The empty message fills the card inside 12-unit margins. It is added last, so when
        // visible it is drawn above the other children.
        tvEmpty = new TextView(context);
        tvEmpty.setGravity(Gravity.CENTER);
        tvEmpty.setText(FunResUtil.getString("fp_account_ui__role_empty"));
        // Unlike the other texts, this size is a raw 30 pixels and does not go through realSize.
        tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        tvEmpty.setTextColor(Color.parseColor("#FF111111"));
        tvEmpty.setVisibility(GONE);
        LayoutParams tvEmptyParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int emptyPadding = realSize(12);
        tvEmptyParams.setMargins(emptyPadding, emptyPadding, emptyPadding, emptyPadding);
        addView(tvEmpty, tvEmptyParams);

    }


    public void setData(FPGameRole currentRole, long roleID) {
        this.currentRole = currentRole;
        // An fpid of 0 marks an empty slot, such as the blank entries RoleAdapter pads in. The
        // texts, the avatar and the select state are all cleared, so a recycled card keeps nothing
        // from its previous role.
        if (currentRole.fpid==0) {
            tvEmpty.setVisibility(VISIBLE);
            tvName.setText("");
            tvName.setText("");
            tvLoginTime.setText("");
            tvDetail.setText("");
            ivHead.setImageDrawable(null);
            ivSelect.setVisibility(GONE);
            setSelected(false);
        } else {
            tvEmpty.setVisibility(GONE);
            // The avatar is drawn circular through a RoundedBitmapDrawable built from the activity
            // resources FunSdk returns.
            ImgLoader.load(currentRole.avatar)
                    .transformDrawable(new ITransformDrawable() {
                        @Override
                        public Drawable transform(Request request, Bitmap bitmap) {
                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
                            roundedDrawable.setCircular(true); //设置显示为圆形
                            return roundedDrawable;
                        }

                        @Override
                        public String getKey(Request request) {
                            return null;
                        }

                        @Override
                        public boolean isCreateBitmap() {
                            return false;
                        }
                    }).asDrawable()
                    .into(ivHead);
            tvName.setText(currentRole.role_name);
            String timeText = FunResUtil.getString("fp_role_management__login_time");
            // lastlogin is passed to getTime, which treats it as seconds since the epoch.
            String nowlong = getTime(currentRole.lastlogin);

            tvLoginTime.setText(FunStrUtil.format(timeText, nowlong));

            String level = FunResUtil.getString("fp_role_management__level");
            // Level and server each fill their own localized template, and the two results are
            // then joined with four spaces into one detail line.
            String levelText = FunStrUtil.format(level, currentRole.level);
            String server = FunResUtil.getString("fp_role_management__server");
            String serverText = FunStrUtil.format(server, currentRole.server_name);

            tvDetail.setText(levelText + "    " + serverText);
            // The lambda reads the field currentRole when clicked, which this bind has just set,
            // so a recycled card reports its current role.
            setOnClickListener(v -> roleClickListener.onRoleClick(currentRole));
            updateBack(roleID);
        }
    }

    public void updateBack(long roleID) {
        // A match between fpid and the adapter's roleID shows the corner mark and sets the view
        // selected. Any other value hides the mark and clears the selection.
        if (currentRole.fpid == roleID) {
            ivSelect.setVisibility(VISIBLE);
            setSelected(true);
        } else {
            ivSelect.setVisibility(GONE);
            setSelected(false);
        }
    }

    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }

    /**
     * time is in seconds and is multiplied by 1000 for milliseconds before it is formatted in the
     * device's time zone. Example: 90 becomes 90000 ms, which in UTC formats as 01-01 00:01:30.
     * The pattern has no year.
     */
    private static String getTime(long time) {
        return (DateFormat.format("MM-dd HH:mm:ss", time * 1000)).toString();
    }
}
