/*
 * Builds the confirm-bind screen: a grey backdrop, a toolbar, a tip line, two avatars joined by a
 * connector, and a full-width confirm button. The left avatar shows the app icon and the role
 * nickname. The right avatar shows the default avatar and the user's display name. Everything is
 * built once in the constructor from the given user. User actions reach the host only through
 * OnViewListener: the toolbar close button calls onToolbarClosed and the button calls onConfirm.
 * Both lambdas read the listener field at click time, so it can be set after construction.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

public class BindRoleView extends RelativeLayout {
    /**
     * Read on each click rather than captured, so a null listener makes both the close and confirm
     * clicks do nothing.
     */
    private OnViewListener onViewListener;
    /**
     * Every pixel size in this view goes through realSize on this adapter, which is obtained with
     * the fixed pair 1332 and 750.
     */
    FunSizeAdapter funSizeAdapter;

    /**
     * The user must be non-null and carry a non-null fpRole, because initView reads
     * user.fpRole.nickName with no checks.
     */
    public BindRoleView(Context context, FPUser user) {
        super(context);
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        initView(user);
    }

    private void initView(FPUser user) {
        // Wraps its width and fills its parent's height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View grayView = new View(getContext());
        grayView.setId(FunResUtil.generateViewId());
        grayView.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        // Added first, so it is drawn beneath every later child and acts as the backdrop.
        addView(grayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // toolbar
        ToolbarView toolbarView = new ToolbarView(getContext(), FunResUtil.getString("fp_account_ui__confirm_bind"), funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // The toolbar is built without a back button (last argument false), so closing is the only
        // toolbar action forwarded.
        toolbarView.setOnClosedListener((view)->{
            if (this.onViewListener != null)
                onViewListener.onToolbarClosed();
        });
        addView(toolbarView);

        // tips text view
        TextView tvTips = new TextView(getContext());
        tvTips.setId(FunResUtil.generateViewId());
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvTips.setTextColor(Color.parseColor("#FF999999"));
        tvTips.setGravity(Gravity.CENTER);
        // The tip wording depends on the SDK's configured game area: CN gets its own string
        // resource, and every other area shares the generic one.
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            tvTips.setText(FunResUtil.getString("fp_account_ui__bind_tips_cn"));
        } else {
            tvTips.setText(FunResUtil.getString("fp_account_ui__bind_tips"));
        }
        RelativeLayout.LayoutParams tipsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsLayoutParams.addRule(CENTER_HORIZONTAL);
        tipsLayoutParams.setMarginStart(funSizeAdapter.realSize(40));
        tipsLayoutParams.setMarginEnd(funSizeAdapter.realSize(40));
        // This BELOW rule resolves only because the toolbar was given a generated id above. Every
        // view later used as an anchor needs an id for the same reason.
        tipsLayoutParams.addRule(BELOW, toolbarView.getId());
        addView(tvTips, tipsLayoutParams);

        FPRole fpRole = user.fpRole;

        // top left avatar view
        ImageView topLeftAvatarView = new ImageView(getContext());
        topLeftAvatarView.setId(FunResUtil.generateViewId());
        // Prefers the host app's icon as the left avatar. When none is available, the bundled
        // default avatar is loaded into the ImageView instead.
        Drawable icon = AppUtils.getIcon(getContext());
        if (icon != null) {
            topLeftAvatarView.setBackground(icon);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__default_avatar.png").into(topLeftAvatarView);
        }
        // A 100-unit square placed below the tip text, 120 units in from the start edge and 120
        // units down.
        RelativeLayout.LayoutParams topLeftAvatarImgLayoutParam = new LayoutParams(funSizeAdapter.realSize(100), funSizeAdapter.realSize(100));
        topLeftAvatarImgLayoutParam.addRule(BELOW, tvTips.getId());
        topLeftAvatarImgLayoutParam.setMarginStart(funSizeAdapter.realSize(120));
        topLeftAvatarImgLayoutParam.topMargin = funSizeAdapter.realSize(120);
        addView(topLeftAvatarView, topLeftAvatarImgLayoutParam);


        // top left display tv
        TextView topLeftDisplayTv = new TextView(getContext());
        topLeftDisplayTv.setText(fpRole.nickName);
        topLeftDisplayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        topLeftDisplayTv.setGravity(Gravity.CENTER);
        topLeftDisplayTv.setTextColor(Color.parseColor("#FF001111"));
        // The 120-unit label starting at 110 is centred under the 100-unit avatar starting at 120:
        // both centres sit at 170 units from the start edge.
        RelativeLayout.LayoutParams topLeftDisplayTvLayoutParam = new LayoutParams(funSizeAdapter.realSize(120), LayoutParams.WRAP_CONTENT);
        topLeftDisplayTvLayoutParam.addRule(BELOW, topLeftAvatarView.getId());
        // This sets the 10-unit gap under the avatar; the start margin is applied on the next
        // line.
        topLeftDisplayTvLayoutParam.setMargins(0, funSizeAdapter.realSize(10), 0, 0);
        topLeftDisplayTvLayoutParam.setMarginStart(funSizeAdapter.realSize(110));
        addView(topLeftDisplayTv, topLeftDisplayTvLayoutParam);

        // top right avatar view
        ImageView topRightAvatarView = new ImageView(getContext());
        topRightAvatarView.setId(FunResUtil.generateViewId());
        ImgLoader.load("android_asset://fp_res/fp__default_avatar.png").into(topRightAvatarView);
        RelativeLayout.LayoutParams topRightAvatarImgLayoutParam = new LayoutParams(funSizeAdapter.realSize(100), funSizeAdapter.realSize(100));
        topRightAvatarImgLayoutParam.addRule(BELOW, tvTips.getId());
        topRightAvatarImgLayoutParam.addRule(ALIGN_PARENT_END);
        topRightAvatarImgLayoutParam.topMargin = funSizeAdapter.realSize(120);
        topRightAvatarImgLayoutParam.setMarginEnd(funSizeAdapter.realSize(120));
        addView(topRightAvatarView, topRightAvatarImgLayoutParam);

        // top right display tv
        TextView topRightDisplayTv = new TextView(getContext());
        // Falls back to userDisplayName when displayName is null or empty. The fallback is written
        // back into the passed user object, so the caller sees the changed field.
        if (user.displayName == null || user.displayName.isEmpty()) {
            user.displayName = user.userDisplayName;
        }
        topRightDisplayTv.setText(user.displayName);
        topRightDisplayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        topRightDisplayTv.setGravity(Gravity.CENTER);
        topRightDisplayTv.setTextColor(Color.parseColor("#FF001111"));
        // Mirrors the left side from the end edge: the avatar's centre is 120 + 50 = 170 units in,
        // and this 220-wide label with a 60 end margin also centres at 60 + 110 = 170.
        RelativeLayout.LayoutParams topRightDisplayTvLayoutParam = new LayoutParams(funSizeAdapter.realSize(220), LayoutParams.WRAP_CONTENT);
        topRightDisplayTvLayoutParam.addRule(BELOW, topRightAvatarView.getId());
        topRightDisplayTvLayoutParam.addRule(ALIGN_PARENT_END);
        topRightDisplayTvLayoutParam.setMarginEnd(funSizeAdapter.realSize(60));
        topRightDisplayTvLayoutParam.setMargins(0, funSizeAdapter.realSize(10), 0, 0);

        addView(topRightDisplayTv, topRightDisplayTvLayoutParam);

        // connector between the two avatars
        RelativeLayout bottomLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.addRule(ALIGN_TOP, topLeftAvatarView.getId());
        bottomLayoutParams.addRule(END_OF, topLeftAvatarView.getId());
        bottomLayoutParams.addRule(START_OF, topRightAvatarView.getId());
        bottomLayoutParams.addRule(CENTER_HORIZONTAL);
        bottomLayoutParams.setMarginStart(funSizeAdapter.realSize(40));
        // The connector's top is aligned with the left avatar and pushed 45 units down. Its height
        // comes from the 40-unit icon inside it.
        bottomLayoutParams.topMargin = funSizeAdapter.realSize(45);
        bottomLayoutParams.setMarginEnd(funSizeAdapter.realSize(40));

        addView(bottomLayout, bottomLayoutParams);

        View center = new View(getContext());
        center.setBackgroundColor(Color.parseColor("#FFCCCCCC"));
        // A one-unit-high rule, centred vertically in the connector, that spans its full width.
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
        centerParams.addRule(CENTER_IN_PARENT);

        bottomLayout.addView(center, centerParams);

        ImageView centerImage = new ImageView(getContext());
        RelativeLayout.LayoutParams centerImageParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(40), funSizeAdapter.realSize(40));
        ImgLoader.load("android_asset://fp_res/fp__bind_role_icon.png").into(centerImage);
        centerImageParams.addRule(CENTER_IN_PARENT);
        // Added after the rule, so the icon is drawn over the middle of the line.
        bottomLayout.addView(centerImage, centerImageParams);

        View nextBtn = createNextButton(getContext());
        nextBtn.setId(FunResUtil.generateViewId());
        // Pinned to the parent's bottom with 60-unit side margins and a 65-unit bottom margin. Its
        // height is 99 units.
        LayoutParams nextBtnLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        nextBtnLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        nextBtnLayoutParams.setMarginStart(funSizeAdapter.realSize(60));
        nextBtnLayoutParams.topMargin = funSizeAdapter.realSize(66);
        nextBtnLayoutParams.setMarginEnd(funSizeAdapter.realSize(60));
        nextBtnLayoutParams.bottomMargin = funSizeAdapter.realSize(65);
        addView(nextBtn, nextBtnLayoutParams);
    }


    /**
     * Creates the confirm button as a TextView with an asset image background and a press-scale
     * effect. Its click forwards to onConfirm when a listener is set.
     */
    private View createNextButton(Context context) {
        TextView textView = new TextView(context);
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.WHITE);
        // asDrawable applies the loaded image as the TextView's background, so the label text
        // stays on top.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(textView);
        textView.setText(FunResUtil.getString("fp_account_ui__confirm_bind"));
        addClickScale(textView, 0.95f, 150);
        textView.setOnClickListener((view) -> {
            if (this.onViewListener != null)
                onViewListener.onConfirm();
        });
        return textView;
    }

    /**
     * Adds a press animation by touch listener; a null view is ignored.
     */
    private void addClickScale(View view, float value, long duration) {
        if (view == null)
            return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On press, animates the view down to the given scale over the given duration,
                    // for example 0.95 over 150 ms for the confirm button.
                    view.animate().scaleX(value).scaleY(value).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release and cancel both restore full size, so a press dragged off the view
                    // does not leave it shrunk.
                    view.animate().scaleX(1).scaleY(1).setDuration(duration).start();
                    break;
            }
            // Returning false leaves the touch unconsumed, so the view's normal click handling
            // still runs and the OnClickListener fires.
            return false;
        });
    }

    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    /**
     * Adds onConfirm to the toolbar callbacks inherited from OnToolbarListener.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onConfirm();
    }
}
