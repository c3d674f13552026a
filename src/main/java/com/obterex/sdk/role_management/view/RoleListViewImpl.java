/*
 * Builds a full-screen role picker in code and fills it from the network. initView lays out a
 * translucent backdrop, a right panel with the role list, the switch-role button and hidden empty
 * and error views, and a left panel with the app icon, account name and switch-account button.
 * setUserData writes into the views that initView creates, so it must come after it. It shows the
 * name and icon, starts a loading spinner and requests the role list, then shows the list, the
 * empty view or the error view depending on the result. The close icon and switch button report to
 * the listener from setOnSwitchRoleListener; the switch-account button reports to the one from
 * setOnClickListener.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.role_management.adapter.RoleAdapter;
import com.obterex.sdk.role_management.api.RoleManagementApi;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.FPClickListener;
import com.obterex.sdk.role_management.interfaces.OnSwitchRoleListener;

import java.util.ArrayList;
import java.util.List;

public class RoleListViewImpl extends RoleListView {
    private TextView tvName, btnSwitch, btnSwitchAccount;
    private ImageView ivHead;
    /**
     * Holds the rows and the current selection; the switch button reads the selected role from it.
     */
    private RoleAdapter roleAdapter;
    private NetWorkErrView netWorkErr;
    private EmptyView emptyView;
    /**
     * Null until setOnSwitchRoleListener is called; each use checks for null, so close and switch
     * still close the view without a listener.
     */
    private OnSwitchRoleListener switchRoleListener;

    public RoleListViewImpl(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        Context context = getContext();
        //左边背景
        ImageView leftBg = new ImageView(context);
        leftBg.setScaleType(ImageView.ScaleType.FIT_START);
        RelativeLayout.LayoutParams layoutLeftBgParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // From API 17 the start and end rules follow layout direction, so the layout mirrors in
        // right-to-left locales; older versions fall back to fixed left and right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutLeftBgParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else {
            layoutLeftBgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        // #90000000 is ARGB: black with alpha 0x90, a translucent scrim over whatever lies behind
        // the panels.
        leftBg.setBackgroundColor(Color.parseColor("#90000000"));
        addView(leftBg, layoutLeftBgParams);

        // 右边UI
        RelativeLayout rlRight = new RelativeLayout(context);
        // The id is needed because the left panel and the close button are placed relative to this
        // panel.
        rlRight.setId(FunResUtil.generateViewId());
        // Integer math: if scWidth() returns 1920, the right panel is 1920 * 2 / 3 = 1280 wide and
        // the left one (int)(1920 * 0.23) = 441, leaving 199 of scrim on the start side.
        int width = scWidth() * 2 / 3;
        int leftWidth = (int)(scWidth() * 0.23);
        RelativeLayout.LayoutParams layoutRightParams = new RelativeLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutRightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            layoutRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        addView(rlRight, layoutRightParams);
        rlRight.setBackgroundColor(Color.parseColor("#F2F2F2"));

        //左边ui
        RelativeLayout rlLeft = new RelativeLayout(context);
        rlLeft.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutLeftParams = new RelativeLayout.LayoutParams(leftWidth, LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Anchoring to the right panel's start edge keeps the two panels flush at any screen
            // width.
            layoutLeftParams.addRule(RelativeLayout.START_OF, rlRight.getId());
        }
        else {
            layoutLeftParams.addRule(RelativeLayout.LEFT_OF, rlRight.getId());
        }
        addView(rlLeft, layoutLeftParams);
        rlLeft.setBackgroundColor(Color.parseColor("#FFFFFF"));

        //左上角 关闭按钮
        ImageView close = new ImageView(context);
        RelativeLayout.LayoutParams layoutCloseParams = new RelativeLayout.LayoutParams(realSize(36),
                realSize(35));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Placed just before the left panel, so the close icon sits on the scrim, 17 units
            // from the panel edge.
            layoutCloseParams.addRule(RelativeLayout.START_OF, rlLeft.getId());
            layoutCloseParams.setMarginEnd(realSize(17));
        }
        else {
            layoutCloseParams.addRule(RelativeLayout.LEFT_OF, rlLeft.getId());
            layoutCloseParams.rightMargin = realSize(17);
        }
        layoutCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutCloseParams.topMargin = realSize(21);
        addView(close, layoutCloseParams);
        ImgLoader.load("android_asset://role-management/fp_role_management__back.png")
                .asDrawable()
                .into(close);
        // The view closes first and the cancel callback fires afterwards, so the listener runs
        // with the picker already closed.
        close.setOnClickListener(view -> {
            closeCurrentView();
            if (switchRoleListener != null) {
                switchRoleListener.onCancel();
            }
        });

        // 头像
        ivHead = new ImageView(context);
        ivHead.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutHeadParams = new RelativeLayout.LayoutParams(realSize(162),
                realSize(162));
        layoutHeadParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutHeadParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutHeadParams.topMargin = realSize(57);
        rlLeft.addView(ivHead, layoutHeadParams);

        // role图片
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(FunResUtil.generateViewId());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams layoutRoleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                realSize(40));
        // BELOW needs the id given to ivHead above, so that id must be set before this rule is
        // built.
        layoutRoleParams.addRule(RelativeLayout.BELOW, ivHead.getId());
        layoutRoleParams.topMargin = realSize(10);
        rlLeft.addView(linearLayout, layoutRoleParams);

        TextView tvRole = new TextView(context);
        tvRole.setTextColor(Color.WHITE);
        tvRole.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        tvRole.setTypeface(Typeface.DEFAULT_BOLD);
        tvRole.setGravity(Gravity.CENTER);

        tvRole.setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_black_bg"));
        // The badge shows a fixed string resource; the account name goes into tvName in
        // setUserData.
        tvRole.setText(FunResUtil.getString("fp_role_management__account_id"));
        RelativeLayout.LayoutParams layoutRoleTextParams = new RelativeLayout.LayoutParams(realSize(34),
                realSize(34));
        layoutRoleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        linearLayout.addView(tvRole, layoutRoleTextParams);

        // 名称
        tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutNameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutNameParams.setMarginStart(realSize(7));
        } else {
            layoutNameParams.leftMargin = realSize(7);
        }
        linearLayout.addView(tvName, layoutNameParams);


        //切换账号按钮
        btnSwitchAccount = new TextView(context);
        RelativeLayout.LayoutParams layoutBtnAccountParams = new RelativeLayout.LayoutParams(realSize(149),
                realSize(49));
        layoutBtnAccountParams.addRule(RelativeLayout.BELOW, tvName.getId());
        layoutBtnAccountParams.topMargin = realSize(20);
        layoutBtnAccountParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This later BELOW rule and topMargin replace the ones set just above, so the button ends
        // up 16 units below the role row.
        layoutBtnAccountParams.addRule(RelativeLayout.BELOW, linearLayout.getId());
        layoutBtnAccountParams.topMargin = realSize(16);
        btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
        btnSwitchAccount.setGravity(Gravity.CENTER);
        rlLeft.addView(btnSwitchAccount, layoutBtnAccountParams);
        btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_gray_btn"));
        // Text is fitted to the fixed 149 by 49 box from the layout params; the click handler is
        // attached later through setOnClickListener.
        FunTvUtil.autoFitMoreLine(btnSwitchAccount, FunResUtil.getString("fp_role_management__switch_account"),
                layoutBtnAccountParams.width,
                layoutBtnAccountParams.height);

        //设置RecyclerView
        RecyclerView recyclerView = new RecyclerView(context);
        roleAdapter = new RoleAdapter(FunSdk.getActivity());
        recyclerView.setAdapter(roleAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutRecyclerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutRecyclerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int padding = realSize(24);
        // The list fills the right panel inset by 24 units on every side; the switch button is
        // added after it, so it draws on top near the bottom.
        layoutRecyclerParams.setMargins(padding, padding, padding, padding);
        rlRight.addView(recyclerView, layoutRecyclerParams);




        //切换角色 按钮
        btnSwitch = new TextView(context);
        btnSwitch.setId(FunResUtil.generateViewId());
        btnSwitch.setTextColor(Color.parseColor("#FFF6E9"));
        btnSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        btnSwitch.setGravity(Gravity.CENTER);
        btnSwitch.setPadding(realSize(10), 0, realSize(10), 0);
        RelativeLayout.LayoutParams layoutBtnParams = new RelativeLayout.LayoutParams(realSize(270),
                realSize(90));
        layoutBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutBtnParams.bottomMargin = realSize(49);
        rlRight.addView(btnSwitch, layoutBtnParams);
        FunTvUtil.autoFitMoreLine(btnSwitch, FunResUtil.getString("fp_role_management__switch_role"),
                layoutBtnParams.width,
                layoutBtnParams.height);

        btnSwitch.setOnClickListener(view -> {
            // A tap with nothing selected does nothing and leaves the picker open.
            if (roleAdapter.getSelectRole() == null) return;

            if (switchRoleListener != null) {
                RoleData selectRole = roleAdapter.getSelectRole();
                // Only the selected role's fpid goes to the listener; the view closes afterwards
                // even when no listener is set.
                switchRoleListener.onSwitchRole(selectRole.getFpid());
            }
            closeCurrentView();
        });

        ImgLoader.load("android_asset://role-management/fp_role_management__switch_role.png")
                .asDrawable()
                .into(btnSwitch);

        // Both status views start hidden; their own layout params are copied into RelativeLayout
        // params so that CENTER_IN_PARENT can be added.
        emptyView = EmptyView.showEmpty(context, getSizeAdapter());
        emptyView.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutEmptyParams = new RelativeLayout.LayoutParams(emptyView.getLayoutParams());
        layoutEmptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRight.addView(emptyView, layoutEmptyParams);

        // Starts with no retry action; setUserData installs one that reloads with the same user.
        netWorkErr = NetWorkErrView.showNetWorkErr(context, getSizeAdapter(), null);
        netWorkErr.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutErrParams = new RelativeLayout.LayoutParams(netWorkErr.getLayoutParams());
        layoutErrParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRight.addView(netWorkErr, layoutErrParams);
    }

    @Override
    protected void updateRoleList(List<RoleData> roles) {
        // Callers in this class always pass a list, never null; it is empty when there is nothing
        // to show.
        roleAdapter.updateList(roles);
    }



    @Override
    public void setUserData(FPUser userData) {
        // userData must not be null; its account name appears next to the badge.
        tvName.setText(userData.getAccountName());
        if (roleAdapter != null) {
            // The logged role id reaches the adapter before the list request starts.
            roleAdapter.setFpid(userData.getLoggedRoleId());
        }

        // 重新加载数据
        netWorkErr.setRun(() -> setUserData(userData));

        //设置游戏Icon
        Bitmap iconBitMap = AppUtils.getIconBitMap(getContext());
        // When a bitmap of the app icon can be made, it is shown cropped to a circle; otherwise
        // the icon drawable is shown unchanged.
        if (iconBitMap != null) {
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), iconBitMap);
            roundedBitmapDrawable.setCircular(true);
            ivHead.setImageDrawable(roundedBitmapDrawable);
        } else {
            ivHead.setImageDrawable(AppUtils.getIcon(getContext()));
        }


        // The runnable is stored because removeCallbacks matches by instance; writing a separate
        // method reference in each place would give two objects that never match.
        Runnable showLoading = FPLoadingView::showView;
        post(showLoading);


        // The callback covers three outcomes: code 0 with roles, code 0 with none, and any other
        // code; each sets the switch button, both status views and the list together.
        RoleManagementApi.getRoleList(userData, (code, msg, data) -> {
            // An answer that comes before the posted show ran (the view not yet attached) drops it,
            // so no spinner is left over the list.
            removeCallbacks(showLoading);
            FPLoadingView.dismissView();
            if (code == 0) {
                if (!data.isEmpty()) {
                    btnSwitch.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                    netWorkErr.setVisibility(GONE);
                    // The logged-in role is moved to the front: for roles A, B, C with B logged
                    // in, the list becomes B, A, C; if no role matches, the order stays as
                    // received.
                    List<RoleData> currentRole = new ArrayList<>();
                    for (RoleData datum : data) {
                        if (datum.getFpid() == userData.getLoggedRoleId()) {
                            currentRole.add(datum);
                            // data is changed in place; the break right after remove ends the
                            // for-each before its iterator can see the change and throw.
                            data.remove(datum);
                            break;
                        }
                    }
                    currentRole.addAll(data);
                    updateRoleList(currentRole);
                } else {
                    emptyView.setVisibility(VISIBLE);
                    netWorkErr.setVisibility(GONE);
                    btnSwitch.setVisibility(GONE);
                    // Clearing the list keeps rows from an earlier load from showing under the
                    // empty view.
                    updateRoleList(new ArrayList<>());
                }
            } else {
                // Any nonzero code shows the error view, whose retry runs setUserData again with
                // the same user.
                netWorkErr.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
                btnSwitch.setVisibility(GONE);
                updateRoleList(new ArrayList<>());
            }
        });
    }

    @Override
    public RoleListView setOnClickListener(FPClickListener<RoleListView> onClickListener) {
        // Only the switch-account button gets this listener, and the callback receives this view
        // and the tapped view; btnSwitchAccount exists only after initView has run.
        btnSwitchAccount.setOnClickListener( view -> onClickListener.onClick(this, view));
        return this;

    }

    @Override
    public RoleListView setOnSwitchRoleListener(OnSwitchRoleListener switchRoleListener) {
        // Replaces any earlier listener; returning this allows setter calls to be chained.
        this.switchRoleListener = switchRoleListener;
        return this;
    }
}
