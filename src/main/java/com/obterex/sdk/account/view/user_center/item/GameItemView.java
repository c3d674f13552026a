/*
 * Builds one RelativeLayout card for a game, in code. It has a circular icon on the start side,
 * the game name above a role-count line, and a select mark at the end. setData binds an FPGame,
 * wires the click to the OnGameClickListener, and calls updateBack. updateBack shows the mark and
 * the selected state only when the game's appId equals the AppId held by FPAccountSDK. updateBack
 * reads currentRole, so it needs setData to have run first.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class GameItemView extends RelativeLayout {

    private FPGame currentRole;
    private FunSizeAdapter funSizeAdapter;

    public interface OnGameClickListener {
        void onGameClick(FPGame game);
    }

    private OnGameClickListener roleClickListener;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvDetail;
    private ImageView ivSelect;

    public GameItemView(Context context, OnGameClickListener roleClickListener) {
        super(context);
        // The size adapter must exist before the constructor's layout params and initView call
        // realSize.
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        this.roleClickListener = roleClickListener;
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);
        initView(context);
    }

    private void initView(Context context) {
        // HEIGHT gives the name line a fixed height so that its CENTER_VERTICAL gravity centres
        // the text inside that band. TEXT_SIZE is used only for the detail line.
        int TEXT_SIZE = realSize(20);
        int HEIGHT = realSize(30);
        ivSelect = new ImageView(context);
        LayoutParams params = new LayoutParams(realSize(22), realSize(22));
        // The select mark sits at the end edge, vertically centred, 26 units in. It starts GONE,
        // and only updateBack makes it visible.
        params.addRule(ALIGN_PARENT_END);
        params.setMarginEnd(realSize(26));
        params.addRule(CENTER_VERTICAL);
        addView(ivSelect, params);
        ivSelect.setVisibility(GONE);
        ImgLoader.load("android_asset://user_center/fp__user_center_select_icon.png").into(ivSelect);


        ivHead = new ImageView(context);
        // Generated ids are needed because RelativeLayout rules refer to siblings only by id. The
        // name is placed END_OF the icon, and the detail ALIGN_START of the name.
        ivHead.setId(FunResUtil.generateViewId());
        LayoutParams leftParams = new LayoutParams(realSize(80), realSize(80));
        // Start-based rules and setMarginStart exist only from API 17 (JELLY_BEAN_MR1). Older
        // releases get the left-based equivalents, which match start only in left-to-right
        // layouts.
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
        LayoutParams tvLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, HEIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tvLayoutParams.addRule(END_OF, ivHead.getId());
            tvLayoutParams.setMarginStart(realSize(16));
        } else {
            tvLayoutParams.addRule(RIGHT_OF, ivHead.getId());
            tvLayoutParams.leftMargin = realSize(16);
        }
        // The name sits 27 units below the card's top and the detail 27 units above its bottom.
        // For a 121-unit card, the name band covers 27 to 57.
        tvLayoutParams.topMargin = realSize(27);
        addView(tvName, tvLayoutParams);

        tvDetail = new TextView(context);
        tvDetail.setId(FunResUtil.generateViewId());
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        tvDetail.setTextColor(Color.parseColor("#999999"));
        LayoutParams picLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picLayoutParams.addRule(ALIGN_START, tvName.getId());
        picLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        picLayoutParams.bottomMargin = realSize(27);
        addView(tvDetail, picLayoutParams);
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));

    }


    public void setData(FPGame currentRole) {
        this.currentRole = currentRole;
        // The transform wraps the decoded bitmap in a RoundedBitmapDrawable set to circular, using
        // the resources of the activity FunSdk returns, so the icon is drawn as a circle.
        ImgLoader.load(currentRole.icon)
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
        tvName.setText(currentRole.name);
        String text = FunResUtil.getString("fp_account_ui__game_role_count");
        // The localized template receives role_count through FunStrUtil.format, so the line states
        // the game's role total in the string resource's own wording.
        String detail = FunStrUtil.format(text, currentRole.role_count);
        tvDetail.setText(detail);
        // The listener is replaced on every bind, so a recycled card reports the game it shows now
        // rather than one from an earlier bind.
        setOnClickListener(v -> roleClickListener.onGameClick(currentRole));
        updateBack();
    }

    public void updateBack() {
        // Compares the bound game's appId with the AppId of the info FPAccountSDK currently holds.
        // setSelected also changes the view's selected state, which a state-aware background can
        // draw.
        if (currentRole.appId.equals(FPAccountSDK.getInstance().getFpInfo().AppId)) {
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
}
