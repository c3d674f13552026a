/*
 * Builds a full-screen user-center overlay entirely in code. A dimmed backdrop sits behind a left
 * panel (app icon as avatar, the user's display name, a switch-account button, a settings icon and
 * two bottom tabs) and a wider right panel. The right panel stacks setting, account, game and role
 * lists, and selectRightView plus the back handlers keep one of them visible at a time. The host
 * attaches a UserCenterListener through setViewListener, answers its getGameList/getRoleList
 * requests by calling updateGameList/updateRoleList, and calls showErr on failure. Bind-success
 * events rebuild the account rows until the view is detached.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.item.AccountAdapter;
import com.obterex.sdk.account.view.user_center.item.AccountData;
import com.obterex.sdk.account.view.user_center.item.GameAdapter;
import com.obterex.sdk.account.view.user_center.item.RoleAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingData;
import com.obterex.sdk.account.view.widget.EmptyView;
import com.obterex.sdk.account.view.widget.NetWorkErrView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class UserCenterView extends RelativeLayout {
    /**
     * Stays null from construction until setViewListener is called, so every click handler and
     * request path checks it before use; with no listener, back, switch-account and the setting
     * rows do nothing.
     */
    private UserCenterListener userCenterListener;

    /**
     * Every hard-coded size in this view goes through this adapter via realSize/realSizeF (or
     * directly), rather than being applied as raw pixels.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    private ImageView ivBack;
    private RelativeLayout rlRight;
    private LinearLayout llSetting, llAccount, llGame, llRole;
    private GameAdapter gameAdapter;
    private RoleAdapter roleAdapter;
    private RecyclerView rvAccount;
    private AccountAdapter accountAdapter;
    private SettingAdapter settingAdapter;
    private TextView btnSwitchAccount;
    private TextView tvAccount, tvGame;
    private ImageView ivSetting, ivAccount, ivGame;
    private LinearLayout llAccountTab, llGameTab;
    private EmptyView empty;
    private NetWorkErrView netWorkErr;
    /**
     * Supplies the display name shown under the avatar and the fpUid sent with each analytics
     * click; the account rows themselves read the current user from AccountManager instead.
     */
    private final FPUser mUser;
    /**
     * Only handed to RoleAdapter when the role list is built.
     */
    private final long roleID;
    /**
     * Cache of the last list passed to updateGameList; the game tab shows it immediately while a
     * fresh request is in flight.
     */
    private List<FPGame> mGameList = new ArrayList<>();
    /**
     * Cache of the last list passed to updateRoleList; a game click filters it by app id instead
     * of asking the listener again, and only fetches when it is empty.
     */
    private List<FPGameRole> mRoleList = new ArrayList<>();
    /**
     * Cleared and refilled by refreshBindInfo, so repeated bind events never duplicate rows.
     */
    private List<AccountData> accountList = new ArrayList<>();
    private List<SettingData> settingList = new ArrayList<>();
    /**
     * Kept in a field so the very same instance can be passed to unregister when the view is
     * detached.
     */
    private FunEventHandler.FunEventListener bindEventListener;

    public UserCenterView(Context context, FPUser mUser, long roleID) {
        super(context);
        this.mUser = mUser;
        this.roleID = roleID;
        // The view tree is built before the listener can be set, so nothing during construction
        // may depend on userCenterListener.
        initView(mUser);
        registerEventHandler();
    }

    /**
     * Adds children in z-order: backdrop first, then right panel, divider, left panel and the
     * floating back button; later views draw above earlier ones, and the empty and error overlays
     * are added last to the right panel so they cover its lists.
     */
    private void initView(FPUser mUser) {
        Context context = getContext();
        LayoutParams fullParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= 17) {
            fullParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else {
            fullParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        //back_image
        View backgroundImage = new View(context);
        // Fills the whole view; the parts not covered by the panels remain visible as a dim strip
        // whose taps act like the back button.
        backgroundImage.setBackgroundColor(Color.parseColor("#90000000"));
        addView(backgroundImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));
        //right
        rlRight = new RelativeLayout(context);
        rlRight.setId(FunResUtil.generateViewId());
        // Both widths derive from the adapter's screen width: for example 1200 gives a right panel
        // of 1200 * 2 / 3 = 800 and a left panel of (int) (1200 * 0.23) = 276, leaving about 124
        // (minus the divider) of backdrop at the start edge.
        int rightWidth = funSizeAdapter.scWidth() * 2 / 3;
        int leftWidth = (int) (funSizeAdapter.scWidth() * 0.23);
        LayoutParams rightParams = new LayoutParams(rightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= 17) {
            // The layout is chained from the end edge: right panel at parent end, divider at its
            // start, left panel at the divider's start, back button at the left panel's start.
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        addView(rlRight, rightParams);
        rlRight.setBackgroundColor(Color.parseColor("#F2F2F2"));
        //middle_divider
        View middleDivider = new View(context);
        middleDivider.setId(FunResUtil.generateViewId());
        // The divider needs an id from generateViewId because the left panel's START_OF/LEFT_OF
        // rule refers to it, just as the divider refers to rlRight's id.
        LayoutParams dividerParams = new LayoutParams(funSizeAdapter.realSize(1.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= 17) {
            dividerParams.addRule(RelativeLayout.START_OF, rlRight.getId());
        } else {
            dividerParams.addRule(RelativeLayout.LEFT_OF, rlRight.getId());
        }
        addView(middleDivider, dividerParams);
        middleDivider.setBackgroundColor(Color.parseColor("#E8E8E8"));
        RelativeLayout leftRl = new RelativeLayout(context);
        leftRl.setId(FunResUtil.generateViewId());
        LayoutParams leftRlParams = new LayoutParams(leftWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= 17) {
            leftRlParams.addRule(RelativeLayout.START_OF, middleDivider.getId());
        } else {
            leftRlParams.addRule(RelativeLayout.LEFT_OF, middleDivider.getId());
        }
        addView(leftRl, leftRlParams);
        leftRl.setBackgroundColor(Color.parseColor("#FFFFFF"));
        ivBack = new ImageView(context);
        // Positioned in the backdrop strip just outside the left panel, 17 units from it and 21
        // from the top.
        LayoutParams ivBackParams = new LayoutParams(realSize(36), realSize(35));
        if (Build.VERSION.SDK_INT >= 17) {
            ivBackParams.addRule(RelativeLayout.START_OF, leftRl.getId());
            ivBackParams.setMarginEnd(realSize(17));
        } else {
            ivBackParams.addRule(RelativeLayout.LEFT_OF, leftRl.getId());
            ivBackParams.rightMargin = realSize(17);
        }
        ivBackParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivBackParams.topMargin = realSize(21);
        addView(ivBack, ivBackParams);
        ImgLoader.load("android_asset://user_center/fp__user_center_back.png").asDrawable().autoMirrored().into(ivBack);
        // When the role list is open, back returns to the game list and hides the empty and error
        // overlays instead of closing; otherwise it asks the host to close. Both branches require
        // a listener, so without one even the role-to-game step is skipped.
        ivBack.setOnClickListener(v -> {
            if (userCenterListener != null) {
                if (llRole.getVisibility() == View.VISIBLE) {
                    llRole.setVisibility(View.GONE);
                    llGame.setVisibility(View.VISIBLE);
                    if (empty != null) {
                        empty.setVisibility(GONE);
                    }
                    if (netWorkErr != null) {
                        netWorkErr.setVisibility(GONE);
                    }
                } else {
                    userCenterListener.onBackPress();
                }
            }
        });
        // Passing null still marks the left panel clickable, so taps on its blank areas are
        // consumed there instead of reaching the backdrop behind it and triggering back.
        leftRl.setOnClickListener(null);
        // Same navigation as the back button, so tapping outside the panels first leaves the role
        // list and only then closes.
        backgroundImage.setOnClickListener(v -> {
            if (userCenterListener != null) {
                if (llRole.getVisibility() == View.VISIBLE) {
                    llRole.setVisibility(View.GONE);
                    llGame.setVisibility(View.VISIBLE);
                    if (empty != null) {
                        empty.setVisibility(GONE);
                    }
                    if (netWorkErr != null) {
                        netWorkErr.setVisibility(GONE);
                    }
                } else {
                    userCenterListener.onBackPress();
                }
            }
        });
        ivSetting = new ImageView(context);
        LayoutParams ivSettingParams = new LayoutParams(realSize(50), realSize(50));
        // Placed at the top end corner inside the left panel, over the avatar area; its icon is
        // loaded by selectRightView.
        ivSettingParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        ivSettingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivSettingParams.setMarginEnd(realSize(10));
        ivSettingParams.topMargin = realSize(10);
        leftRl.addView(ivSetting, ivSettingParams);
        //bg of bottom tab
        View bgIv = new View(context);
        // The left panel's params already carry leftWidth here, so this grey band matches the
        // panel width and sits behind the two tabs.
        LayoutParams bgParams = new LayoutParams(leftRl.getLayoutParams().width, realSize(236));
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        bgIv.setBackgroundColor(Color.parseColor("#F2F2F2"));
        leftRl.addView(bgIv, bgParams);
        //bottom tab
        LinearLayout bottomView = new LinearLayout(context);
        bottomView.setOrientation(LinearLayout.VERTICAL);
        // Added to the root rather than the left panel and aligned with its start, so the tab
        // column can extend 8 units past the left panel over the divider.
        LayoutParams bottomViewParams = new LayoutParams(leftRl.getLayoutParams().width + realSize(8), realSize(236));
        bottomViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomViewParams.addRule(RelativeLayout.ALIGN_START, leftRl.getId());
        addView(bottomView, bottomViewParams);
        LayoutParams viewDividerParams = new LayoutParams(leftRl.getLayoutParams().width, realSize(1));
        viewDividerParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        View dividerTop = new View(context);
        dividerTop.setBackgroundColor(Color.parseColor("#EBEBEB"));
        View dividerBottom = new View(context);
        dividerBottom.setBackgroundColor(Color.parseColor("#EBEBEB"));
        bottomView.addView(dividerTop, viewDividerParams);
        llAccountTab = new LinearLayout(context);
        llAccountTab.setId(FunResUtil.generateViewId());
        llAccountTab.setOrientation(LinearLayout.HORIZONTAL);
        llAccountTab.setGravity(Gravity.CENTER);
        // Each tab is 7 units wider than the left panel; its selected background therefore reaches
        // across the divider toward the right panel.
        LayoutParams llAccountTabParams = new LayoutParams(leftRl.getLayoutParams().width + realSize(7), realSize(117));
        llAccountTabParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        bottomView.addView(llAccountTab, llAccountTabParams);
        bottomView.addView(dividerBottom, viewDividerParams);
        llGameTab = new LinearLayout(context);
        llGameTab.setId(FunResUtil.generateViewId());
        llGameTab.setOrientation(LinearLayout.HORIZONTAL);
        llGameTab.setGravity(Gravity.CENTER);
        bottomView.addView(llGameTab, llAccountTabParams);
        LayoutParams tvParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.setMarginStart(realSize(9));
        ivAccount = new ImageView(context);
        llAccountTab.addView(ivAccount, new LayoutParams(realSize(47), realSize(41)));
        tvAccount = new TextView(context);
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvAccount.setTypeface(Typeface.DEFAULT_BOLD);
        tvAccount.setText(FunResUtil.getString("fp_account_ui__my_account"));
        llAccountTab.addView(tvAccount, tvParams);
        ivGame = new ImageView(context);
        llGameTab.addView(ivGame, new LayoutParams(realSize(47), realSize(41)));
        tvGame = new TextView(context);
        tvGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvGame.setTypeface(Typeface.DEFAULT_BOLD);
        tvGame.setText(FunResUtil.getString("fp_account_ui__my_game"));
        llGameTab.addView(tvGame, tvParams);
        //Avatar
        ImageView ivAvatar = new ImageView(context);
        ivAvatar.setId(FunResUtil.generateViewId());
        LayoutParams ivAvatarParams = new LayoutParams(realSize(162), realSize(162));
        ivAvatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivAvatarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivAvatarParams.topMargin = realSize(57);
        leftRl.addView(ivAvatar, ivAvatarParams);
        // The avatar is the app icon: made circular when a bitmap is available, otherwise the
        // plain icon drawable is used unrounded.
        Bitmap iconBitMap = AppUtils.getIconBitMap(getContext());
        if (iconBitMap != null) {
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), iconBitMap);
            roundedBitmapDrawable.setCircular(true);
            ivAvatar.setImageDrawable(roundedBitmapDrawable);
        } else {
            ivAvatar.setImageDrawable(AppUtils.getIcon(getContext()));
        }
        //account_id
        LinearLayout accountIdLl = new LinearLayout(context);
        accountIdLl.setId(FunResUtil.generateViewId());
        accountIdLl.setOrientation(LinearLayout.HORIZONTAL);
        accountIdLl.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams accountIdLlParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(40));
        accountIdLlParams.addRule(RelativeLayout.BELOW, ivAvatar.getId());
        accountIdLlParams.topMargin = realSize(10);
        leftRl.addView(accountIdLl, accountIdLlParams);
        // Despite its name this is a 34-unit square text badge showing the account-id label,
        // followed by the user's display name.
        TextView ivAccountId = new TextView(context);
        ivAccountId.setTextColor(Color.WHITE);
        ivAccountId.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        ivAccountId.setTypeface(Typeface.DEFAULT_BOLD);
        ivAccountId.setGravity(Gravity.CENTER);
        ivAccountId.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__black_bg"));
        ivAccountId.setText(FunResUtil.getString("fp_account_ui__account_id"));
        RelativeLayout.LayoutParams accountIdParams = new LayoutParams(realSize(34), realSize(34));
        accountIdParams.addRule(RelativeLayout.CENTER_VERTICAL);
        accountIdLl.addView(ivAccountId, accountIdParams);
        TextView tvAccountId = new TextView(context);
        tvAccountId.setId(FunResUtil.generateViewId());
        tvAccountId.setText(mUser.userDisplayName);
        tvAccountId.setTextColor(Color.parseColor("#333333"));
        tvAccountId.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvAccountId.setTypeface(Typeface.DEFAULT_BOLD);
        tvAccountId.setGravity(RelativeLayout.CENTER_VERTICAL);
        LayoutParams tvAccountIdParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= 17) {
            tvAccountIdParams.setMarginStart(realSize(7));
        } else {
            tvAccountIdParams.leftMargin = realSize(7);
        }
        accountIdLl.addView(tvAccountId, tvAccountIdParams);
        //switch_account
        btnSwitchAccount = new TextView(context);
        // Two BELOW rules and two top margins are set; the later BELOW (accountIdLl) and topMargin
        // 16 replace the earlier ones, so the button sits 16 units below the account-id row.
        LayoutParams btnSwitchAccountParams = new LayoutParams(realSize(149), realSize(49));
        btnSwitchAccountParams.addRule(RelativeLayout.BELOW, tvAccountId.getId());
        btnSwitchAccountParams.topMargin = realSize(20);
        btnSwitchAccountParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnSwitchAccountParams.addRule(RelativeLayout.BELOW, accountIdLl.getId());
        btnSwitchAccountParams.topMargin = realSize(16);
        btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
        btnSwitchAccount.setText(FunResUtil.getString("fp_account_ui__switch_account"));
        btnSwitchAccount.setGravity(Gravity.CENTER);
        btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__gray_btn"));
        leftRl.addView(btnSwitchAccount, btnSwitchAccountParams);
        btnSwitchAccount.setOnClickListener(v -> {
            if (userCenterListener != null) {
                userCenterListener.onSwitchAccount();
            }
        });
        //right_setting
        llSetting = new LinearLayout(context);
        llSetting.setOrientation(LinearLayout.VERTICAL);
        rlRight.addView(llSetting, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //right_account
        llAccount = new LinearLayout(context);
        llAccount.setOrientation(LinearLayout.VERTICAL);
        rlRight.addView(llAccount, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //right_game
        llGame = new LinearLayout(context);
        llGame.setOrientation(LinearLayout.VERTICAL);
        rlRight.addView(llGame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //right_role
        llRole = new LinearLayout(context);
        llRole.setOrientation(LinearLayout.VERTICAL);
        rlRight.addView(llRole, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //right_connect
        initRightViews(context);
        // Runs before empty and netWorkErr are created, which is why selectRightView null-checks
        // both; it starts the view on the account tab without calling the listener.
        selectRightView(llAccountTab);
        //empty
        empty = EmptyView.showEmpty(context, funSizeAdapter);
        empty.setVisibility(GONE);
        LayoutParams emptyParams = new LayoutParams(empty.getLayoutParams());
        emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRight.addView(empty, emptyParams);
        //net work err
        netWorkErr = NetWorkErrView.showNetWorkErr(context, funSizeAdapter, null);
        LayoutParams netWorkParams = new LayoutParams(netWorkErr.getLayoutParams());
        netWorkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        netWorkErr.setVisibility(GONE);
        rlRight.addView(netWorkErr, netWorkParams);
        //setOnClick
        ivSetting.setOnClickListener(v -> {
            selectRightView(ivSetting);
            //BI
            FunBiUtils.clickUserCenter("setting", String.valueOf(mUser.fpUid));
        });
        llAccountTab.setOnClickListener(v -> {
            selectRightView(llAccountTab);
            //BI
            FunBiUtils.clickUserCenter("associated_account", String.valueOf(mUser.fpUid));
        });
        llGameTab.setOnClickListener(v -> {
            selectRightView(llGameTab);
            //BI
            FunBiUtils.clickUserCenter("my_game", String.valueOf(mUser.fpUid));
        });
    }

    private void initRightViews(Context context) {
        //account
        LayoutParams commonParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = realSize(24);
        commonParams.setMargins(padding, padding, padding, padding);
        rvAccount = new RecyclerView(context);
        accountAdapter = new AccountAdapter(FunSdk.getActivity(), new AccountAdapter.AccountClickListener() {
            @Override
            public void onAccountClick(AccountData data) {
                if (userCenterListener != null) {
                    // Rows are told apart by comparing their title with the localized strings, so
                    // refreshBindInfo must build titles from exactly these resource keys or clicks
                    // fall through silently.
                    if (data.title.equals(FunResUtil.getString("fp_account_ui__account_email"))) {
                        userCenterListener.openEmail();
                        FunBiUtils.clickUserCenter("email", String.valueOf(mUser.fpUid));
                    } else if (data.title.equals(FunResUtil.getString("fp_account_ui__account_phone"))) {
                        userCenterListener.openPhone();
                        //BI
                        FunBiUtils.clickUserCenter("phone_number", String.valueOf(mUser.fpUid));
                    }
                }
            }
        });
        rvAccount.setAdapter(accountAdapter);
        rvAccount.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        llAccount.addView(rvAccount, commonParams);
        // Must come after accountAdapter is assigned, because refreshBindInfo pushes the rows into
        // it.
        refreshBindInfo();
        //setting
        RecyclerView rvSetting = new RecyclerView(context);
        settingAdapter = new SettingAdapter(FunSdk.getActivity(), new SettingAdapter.SettingClickListener() {
            @Override
            public void onSettingClick(SettingData data) {
                if (userCenterListener != null) {
                    // Only the privacy row is logged; both rows open their agreement through
                    // FPHelper, yet still only when a listener is set.
                    if (data.title.equals(FunResUtil.getString("fp_account_ui__setting_privacy"))) {
                        FunBiUtils.clickUserCenter("privacy", String.valueOf(mUser.fpUid));
                        FPHelper.openPrivacyAgreement(getContext());
                    } else if (data.title.equals(FunResUtil.getString("fp_account_ui__setting_user_agree"))) {
                        FPHelper.openUserAgreement(getContext());
                    }
                }
            }
        });
        rvSetting.setAdapter(settingAdapter);
        rvSetting.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        llSetting.addView(rvSetting, commonParams);
        // Setting rows are fixed: built once here, with an empty second field and an asset icon
        // each.
        SettingData privacyData = new SettingData(FunResUtil.getString("fp_account_ui__setting_privacy"), "", "android_asset://fp_res/fp__setting_privacy.png");
        SettingData userData = new SettingData(FunResUtil.getString("fp_account_ui__setting_user_agree"), "", "android_asset://fp_res/fp__setting_user.png");
        settingList.add(privacyData);
        settingList.add(userData);
        settingAdapter.updateList(settingList);
        //game
        RecyclerView rvGame = new RecyclerView(context);
        gameAdapter = new GameAdapter(FunSdk.getActivity(), game -> {
            // A game with role_count 0 only shows a maintenance toast and stays on the game list.
            if (game.role_count == 0) {
                FPToast.show(FunResUtil.getString("fp_account_ui__system_maintain"), false);
            } else {
                List<FPGameRole> list = new ArrayList<>();
                roleAdapter.setGameInfo(game);
                // With cached roles, only those whose app_id equals the game's appId are shown,
                // and no fetch happens, even when none match; with an empty cache the listener is
                // asked to load roles for this game.
                if (!mRoleList.isEmpty()) {
                    for (FPGameRole fpGameRole : mRoleList) {
                        if (fpGameRole.app_id.equals(game.appId)) {
                            list.add(fpGameRole);
                        }
                    }
                    roleAdapter.updateList(list);
                } else {
                    if (userCenterListener != null) {
                        userCenterListener.getRoleList(game);
                    }
                }
                // The switch to the role list happens whether roles came from the cache or a
                // request is pending, so a later updateRoleList finds llRole visible and fills it.
                llGame.setVisibility(View.GONE);
                llRole.setVisibility(View.VISIBLE);
            }
        });
        rvGame.setAdapter(gameAdapter);
        rvGame.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        llGame.addView(rvGame, commonParams);
        //role
        RecyclerView rvRole = new RecyclerView(context);
        roleAdapter = new RoleAdapter(FunSdk.getActivity(), roleID);
        rvRole.setAdapter(roleAdapter);
        rvRole.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        llRole.addView(rvRole, commonParams);
    }

    /**
     * Resets both tabs to grey text, no background and normal icons, then marks only the chosen
     * target as selected and shows its panel; any overlay left from the previous panel is hidden
     * first.
     */
    private void selectRightView(View view) {
        if (netWorkErr != null) {
            netWorkErr.setVisibility(GONE);
        }
        if (empty != null) {
            empty.setVisibility(GONE);
        }
        int aTxtColor = Color.parseColor("#999999");
        int gTxtColor = Color.parseColor("#999999");
        int aBg = 0;
        int gBg = 0;
        String aUrl = "android_asset://user_center/fp__user_center_account_icon_normal.png";
        String gUrl = "android_asset://user_center/fp__user_center_game_icon_normal.png";
        String sUrl = "android_asset://user_center/fp__user_center_setting_normal.png";
        // Selecting settings highlights no tab; only the settings icon switches to its selected
        // image.
        if (view == ivSetting) {
            llAccount.setVisibility(View.GONE);
            llGame.setVisibility(View.GONE);
            llSetting.setVisibility(View.VISIBLE);
            llRole.setVisibility(View.GONE);
            sUrl = "android_asset://user_center/fp__user_center_setting_selected.png";
        } else if (view == llAccountTab) {
            aTxtColor = Color.parseColor("#FE6917");
            // The selected tab background has separate LTR and RTL drawables, picked by the
            // current layout direction.
            if (FunLanguageUtils.isLTR()) {
                aBg = FunResUtil.getDrawable("fp_user_center__tab_selected");
            } else {
                aBg = FunResUtil.getDrawable("fp_user_center__tab_selected_rtl");
            }
            llAccount.setVisibility(View.VISIBLE);
            llGame.setVisibility(View.GONE);
            llSetting.setVisibility(View.GONE);
            llRole.setVisibility(View.GONE);
            aUrl = "android_asset://user_center/fp__user_center_account_icon_selected.png";
        } else if (view == llGameTab) {
            // Every selection of the game tab asks the host for a fresh list, while the cached
            // list is shown at once; the answer arrives through updateGameList.
            if (userCenterListener != null) {
                userCenterListener.getGameList();
            }
            gTxtColor = Color.parseColor("#FE6917");
            if (FunLanguageUtils.isLTR()) {
                gBg = FunResUtil.getDrawable("fp_user_center__tab_selected");
            } else {
                gBg = FunResUtil.getDrawable("fp_user_center__tab_selected_rtl");
            }
            llAccount.setVisibility(View.GONE);
            llGame.setVisibility(View.VISIBLE);
            gameAdapter.updateList(mGameList);
            llSetting.setVisibility(View.GONE);
            llRole.setVisibility(View.GONE);
            gUrl = "android_asset://user_center/fp__user_center_game_icon_selected.png";
        }
        ImgLoader.load(sUrl).asDrawable().into(ivSetting);
        tvAccount.setTextColor(aTxtColor);
        tvGame.setTextColor(gTxtColor);
        ImgLoader.load(aUrl).asDrawable().into(ivAccount);
        ImgLoader.load(gUrl).asDrawable().into(ivGame);
        // Resource id 0 removes the background, which is how the unselected tab loses its
        // highlight.
        llAccountTab.setBackgroundResource(aBg);
        llGameTab.setBackgroundResource(gBg);
    }

    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }

    public void setViewListener(UserCenterListener userCenterListener) {
        this.userCenterListener = userCenterListener;
    }

    public void updateGameList(List<FPGame> gameList) {
        this.mGameList = gameList;
        // A list arriving while another panel is shown is only cached, and selectRightView shows
        // it when the game tab is opened. The empty view is only turned on here; hiding it again
        // is left to selectRightView and the back handlers.
        if (llGame.getVisibility() == View.VISIBLE) {
            netWorkErr.setVisibility(GONE);
            if (empty != null) {
                if (mGameList == null || mGameList.isEmpty()) {
                    empty.setVisibility(VISIBLE);
                }
            }
            gameAdapter.updateList(mGameList);
        }
    }

    public void updateRoleList(List<FPGameRole> roleList) {
        this.mRoleList = roleList;
        // As with games, the list is only cached unless the role panel is visible; here it is
        // handed to roleAdapter unfiltered.
        if (llRole.getVisibility() == View.VISIBLE) {
            netWorkErr.setVisibility(GONE);
            roleAdapter.updateList(mRoleList);
        }
    }

    /**
     * Shows the network error overlay on the right panel. The given callback is handed to it, for
     * example to retry the request that failed.
     */
    public void showErr(OnErrRetryCallback callback) {
        netWorkErr.setVisibility(VISIBLE);
        // The callback must be non-null: the bound method reference null-checks callback when it
        // is created, so null throws NullPointerException after the overlay has already become
        // visible.
        netWorkErr.setRun(callback::retry);
    }

    public interface OnErrRetryCallback {
        void retry();
    }

    /**
     * Callbacks the host implements; this view only calls them from user actions and tab or game
     * selection, never during construction.
     */
    public interface UserCenterListener {
        void onBackPress();

        void onSwitchAccount();

        void openEmail();

        void openPhone();

        void openPolicy();

        void deleteAccount();

        /**
         * Called on each selection of the game tab; the host should answer with updateGameList or
         * showErr.
         */
        void getGameList();

        /**
         * Called only when a game with roles is clicked while the role cache is empty; the host
         * should answer with updateRoleList or showErr.
         */
        void getRoleList(FPGame game);
    }

    /**
     * Every bind-success event refreshes the account rows. This is how a binding finished in
     * another screen reaches this list without rebuilding the view. Other event tags are ignored.
     * The listener is unregistered when the view is detached (the user center is closed).
     */
    private void registerEventHandler() {
        // Registration happens once, from the constructor, so a view that is detached and attached
        // again no longer receives bind events.
        bindEventListener = event -> {
            if (event.tag().equals("EVENT_BIND_ACTION_SUCCESS")) {
                refreshBindInfo();
            }
        };
        EventHandler.register(bindEventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHandler.unregister(bindEventListener);
    }

    private void refreshBindInfo() {
        // Reads the current user from AccountManager rather than mUser; the bind info fetched with
        // 101 fills the phone row and 102 the email row, and a null result shows the unbind text
        // instead of a name.
        FPUser.BindInfo phoneBind = AccountManager.getInstance().getFpUser().getBindInfo(101);
        FPUser.BindInfo emailBind = AccountManager.getInstance().getFpUser().getBindInfo(102);
        String emailName = emailBind == null ? FunResUtil.getString("fp_account_ui__unbind") : emailBind.displayName;
        AccountData emailData = new AccountData(FunResUtil.getString("fp_account_ui__account_email"), emailName,
                "android_asset://fp_res/fp__login_type_email.png");
        String phoneName = phoneBind == null ? FunResUtil.getString("fp_account_ui__unbind") : phoneBind.displayName;
        AccountData phoneData = new AccountData(FunResUtil.getString("fp_account_ui__account_phone"), phoneName,
                "android_asset://fp_res/fp__login_type_phone.png");
        // Rows are rebuilt in a fixed order, email first and phone second, and their titles must
        // match the strings that onAccountClick compares against.
        accountList.clear();
        accountList.add(emailData);
        accountList.add(phoneData);
        accountAdapter.updateList(accountList);
    }
}
