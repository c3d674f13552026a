/*
 * Builds a full-screen account page in code and keeps it in step with the shared account data. The
 * page holds a top bar, the current account's avatar and name with a drop-down of saved accounts,
 * a keep-login check, status tips, a two-column role grid and three bottom buttons. The
 * constructor lays out every widget with RelativeLayout rules against a background panel and
 * registers the view as an Observer of the data returned by
 * KGUIAccount.getInstance().getKGUIAccountData(). Most taps open a KGHintView confirmation and
 * then send a JSON object with an eventCode to the registered callback. Results come back through
 * update(), which posts to the UI thread; handleNotifyEvent then shows toasts or dialogs and
 * redraws everything through updateAllUI.
 */
package com.lorlabex.ui.account.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SizeAdapter;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.KGLoadingView;
import com.lorlabex.tools.widget.KGView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.ui.account.KGUIAccount;
import com.lorlabex.ui.account.R;
import com.lorlabex.ui.account.user.CurrentRoleListData;
import com.lorlabex.ui.account.user.KGUIAccountUserData;
import com.lorlabex.ui.account.user.KGUIStatus;
import com.lorlabex.ui.account.user.LorlaBexUserData;
import com.lorlabex.ui.account.user.RoleData;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Observes KGUIAccountUserData: the constructor adds this view as an observer and onDetached
 * removes it. Between those two calls, every notifyObservers call on that shared object reaches
 * update().
 */
public class KGAccountMainView extends KGViewGroup implements Observer {

    /**
     * Host activity, used for every resource lookup, toast and child window. It is kept after
     * construction because the click listeners and dialogs need it later.
     */
    private Activity mActivity;

    /**
     * Widgets stored in fields are the ones changed after construction by the update and list
     * methods. Widgets held only in constructor locals are built once and reached afterwards only
     * through their own listeners.
     */
    private final ImageView iv_kg_avatar;
    /**
     * Holds the login and register buttons, which createLoginAndRegister builds the first time no
     * account is current. updateLoginAndRegisterStatus shows the container only while the current
     * account is null.
     */
    private final RelativeLayout rl_login_and_register;
    /**
     * Tappable row showing the current account name, with the arrow inside it. Its layout width
     * and height also size the drop-down rows, the text fitting in
     * updateKGAccountNameAndKeepLoginStatus and the role count. Its measured size is read when the
     * drop-down is built.
     */
    private final RelativeLayout rl_kg_account_and_arrow;
    /**
     * The arrow's background switches between the on and off icons as the drop-down closes and
     * opens. Its measured width and height also size the delete icon in each account row.
     */
    private final View view_arrow;
    private final TextView tv_kg_account;
    private final TextView tv_keep_login;
    /**
     * Tapping the box opens the keep-login dialog through clickKeepLogin. view_keep_login_yes is
     * the check mark drawn over the box; it is visible only while the current account has
     * keep-login on.
     */
    private final View view_keep_login;
    private final View view_keep_login_yes;
    /**
     * Label and value for the role count. Both sit in the upper half of the strip under the name
     * row and are hidden while no account is current.
     */
    private final TextView tv_role_count;
    private final TextView tv_role_count_value;

    /**
     * Tips area on the right half of the panel. It holds a first bullet and text that are always
     * shown, an optional second bullet and text, and the one-key bind button in the bottom-right
     * corner.
     */
    private final View view_tips_bg;
    /**
     * One-key bind button. It starts GONE, and only status 2 in updateLoginTipsAndOneKeyBinding
     * makes it visible.
     */
    private final TextView tv_one_key_banding;
    private final TextView tv_tips_dot_def;
    private final TextView tv_tips_def;
    /**
     * The second bullet and its text start GONE; only status 0 in updateLoginTipsAndOneKeyBinding
     * makes them visible.
     */
    private final TextView tv_tips_dot_second;
    private final TextView tv_tips_second;

    /**
     * The role grid scrolls inside nsv_role_list. fl_role_list holds one CusRoleView per role;
     * each view is placed by its margins, which createRoleView computes from the view's index.
     */
    private final NestedScrollView nsv_role_list;
    private final FrameLayout fl_role_list;
    /**
     * ll_role_tips and ll_refresh_roles cover the same area as the role grid. updateRoleListTips
     * and updateRefreshRoleButtonStatus switch them on and off.
     */
    private final LinearLayout ll_role_tips;
    private final TextView tv_role_tips;
    private final LinearLayout ll_refresh_roles;

    /**
     * Transparent full-screen view behind the account drop-down that closes it on a tap. Its
     * visibility also serves as the open flag checked by openKGAccountList and closeKGAccountList.
     */
    private final KGView view_account_list_mask;
    private final NestedScrollView nsv_account_list;
    /**
     * Holds one LinearLayout row plus one divider per saved account at the top. These are followed
     * by four fixed children: the login row, a divider, the register row and a divider.
     * openKGAccountList and getKGAccountPosition rely on this shape.
     */
    private final LinearLayout ll_account_list;

    /**
     * Built from the screen size and the pair 1136, 640. Its widthMatch and heightMatch calls give
     * most of the widget sizes below.
     */
    private final SizeAdapter mSizeAdapter;
    /**
     * A 4dp inset subtracted from a box's width and height before text is fitted into it, so
     * fitted text keeps a small margin from the box edges.
     */
    private final int textSpace;
    private final int btnTextColor;
    /**
     * Drawable id passed to every IToast.show call in this view.
     */
    private final int mToastBgId;

    //UI Constructor
    public KGAccountMainView(Activity context) {
        // Builds the whole widget tree at once. Widgets are added in drawing order, so later
        // additions sit above earlier ones and get touches first. This applies to the close button
        // over the top-right area, the mask over the page and the drop-down over the mask.
        super(context);
        mActivity = context;
        mToastBgId = UIUtil.getDrawableId(context, "kg_ui_account__bg_toast");

        // The root has no background of its own; the full-size ImageView added next supplies the
        // backdrop.
        setBackgroundDrawable(null);

        mSizeAdapter = new SizeAdapter(UIUtil.scWidth(), UIUtil.scHeight(), 1136, 640);
        btnTextColor = UIUtil.getColor(context, "kg_ui_account__btn_text");
        textSpace = UIUtil.dp2px(context, 4);

        // The view registers itself on the shared data object before any widget exists. Any
        // notification that arrives is therefore posted by update() and handled after construction
        // has finished.
        KGUIAccountUserData accountUserData = KGUIAccount.getInstance().getKGUIAccountData();
        accountUserData.addObserver(this);
        // Applies the language stored in the account data through KGTools before any string is
        // read below.
        KGTools.setLang(accountUserData.getLang());

        int textColorContent = UIUtil.getColor(context, "kg_ui_account__content");

        //background
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT and -2, used throughout, is WRAP_CONTENT; these are the standard
        // ViewGroup.LayoutParams values.
        this.addView(imageView, new RelativeLayout.LayoutParams(-1, -1));
        int viewBgId = UIUtil.getDrawableId(context, "kg_ui_account__bg_account");
        ImgLoader.load(viewBgId).into(imageView);

        //top title bar
        int topTitleBarH = UIUtil.dp2px(context, 35);
        Drawable topBarDrawable = UIUtil.getDrawable(context, "kg_ui_account__bg_top_title");
        TextView tv_title = new TextView(context);
        // The title id is the anchor for the close button, the top-right area and the panel below
        // it, so it must be set before those rules are added.
        tv_title.setId(UIUtil.getId(context, "kg_tools__title"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextColor(UIUtil.getColor(context, "kg_ui_account__title"));
        tv_title.setTextSize(19);
        tv_title.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams topTitleBarParams = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(topBarDrawable, topTitleBarH), topTitleBarH);
        topTitleBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(tv_title, topTitleBarParams);
        tv_title.setBackgroundDrawable(topBarDrawable);
        // The title text is fitted into the bar box less textSpace on each axis.
        TvUtil.autoFitText(tv_title, UIUtil.getString(context, R.string.kg_ui_account__account), topTitleBarParams.width - textSpace, topTitleBarParams.height - textSpace);

        //back view
        View view_back = new View(context);
        Drawable backDrawable = UIUtil.getDrawable(context, "kg_ui_account__btn_back");
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(backDrawable, topTitleBarH), topTitleBarH);
        this.addView(view_back, backParams);
        view_back.setBackgroundDrawable(backDrawable);

        //close view
        Drawable closeDrawable = UIUtil.getDrawable(context, "kg_ui_account__btn_close");
        int close_w = UIUtil.getRatioWidth(closeDrawable, topTitleBarH);
        View closeView = new View(context);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(close_w, topTitleBarH);
        // The close button's params are built here, but the button is added only after the
        // top-right area, so it draws above that area.
        closeParams.addRule(RelativeLayout.ALIGN_BOTTOM, tv_title.getId());
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        //contact customer service
        LinearLayout topRightLL = new LinearLayout(context);
        topRightLL.setGravity(Gravity.CENTER);
        topRightLL.setOrientation(LinearLayout.VERTICAL);
        // Fills the space to the right of the title. Its rightMargin equals the close button
        // width, so the service button is centered in the part not covered by the close button.
        RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(-1, -1);
        topRightParams.rightMargin = close_w;
        topRightParams.addRule(RelativeLayout.RIGHT_OF, tv_title.getId());
        topRightParams.addRule(RelativeLayout.ALIGN_BOTTOM, tv_title.getId());
        this.addView(topRightLL, topRightParams);

        TextView tv_service_top_right = new TextView(context);
        tv_service_top_right.setGravity(Gravity.CENTER);
        tv_service_top_right.setTextColor(btnTextColor);
        tv_service_top_right.setTextSize(14);
        tv_service_top_right.setIncludeFontPadding(false);
        // The service button is 3dp shorter than the bar at the top and at the bottom. At a
        // density of 2, a 70px bar minus twice 6px gives 58px, and the margins put it back in the
        // middle.
        int fix_H = UIUtil.dp2px(context, 3);
        int actionBtnW1 = mSizeAdapter.widthMatch(145);
        int actionBtnH1 = topTitleBarH - fix_H * 2;
        LinearLayout.LayoutParams actionBtnParamsService1 = new LinearLayout.LayoutParams(actionBtnW1, actionBtnH1);
        actionBtnParamsService1.bottomMargin = fix_H;
        actionBtnParamsService1.topMargin = fix_H;
        topRightLL.addView(tv_service_top_right, actionBtnParamsService1);
        tv_service_top_right.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__btn_green_small"));
        TvUtil.autoFitText(tv_service_top_right,
                            UIUtil.getString(context, R.string.kg_ui_account__contact_customer_service),
                            actionBtnW1, actionBtnH1 - textSpace);

        // Added after topRightLL, so where the two overlap the close button is drawn on top and
        // receives the tap.
        this.addView(closeView, closeParams);
        closeView.setBackgroundDrawable(closeDrawable);

        //account panel
        int w_a = UIUtil.scWidth() - mSizeAdapter.widthMatch(65) * 2;
        int top_a = UIUtil.dp2px(context, 7);
        int bottom_a = UIUtil.dp2px(context, 10);

        View view_panel = new View(context);
        // view_panel is only a drawn background. The widgets that belong to it are siblings
        // aligned to its id, because a plain View cannot hold children.
        view_panel.setId(R.id.kg_ui_account__content_area);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(w_a, -1);
        panelParams.topMargin = top_a;
        panelParams.bottomMargin = bottom_a;
        panelParams.addRule(RelativeLayout.BELOW, tv_title.getId());
        panelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(view_panel, panelParams);
        view_panel.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__bg_account_panel"));

        int textSpace_1 = UIUtil.dp2px(context, 5);

        //title logo
        RelativeLayout topRightRL = new RelativeLayout(context);
        topRightRL.setId(R.id.kg_ui_account__logo_and_lorlabex);
        int h_logo = mSizeAdapter.heightMatch(40);
        RelativeLayout.LayoutParams logoAreaParams = new RelativeLayout.LayoutParams(-1, h_logo);
        logoAreaParams.addRule(RelativeLayout.ALIGN_TOP, view_panel.getId());
        logoAreaParams.addRule(RelativeLayout.ALIGN_LEFT, view_panel.getId());
        logoAreaParams.addRule(RelativeLayout.ALIGN_RIGHT, view_panel.getId());
        logoAreaParams.rightMargin = logoAreaParams.leftMargin = bottom_a;
        logoAreaParams.topMargin = textSpace_1;
        this.addView(topRightRL, logoAreaParams);
        topRightRL.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__title_kg_bg"));

        int iconSize = UIUtil.dp2px(context, 2);
        ImageView icon_logo = new ImageView(context);
        icon_logo.setPadding(0, iconSize, 0, iconSize);
        icon_logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams logoParams2 = new RelativeLayout.LayoutParams(-2, -1);
        logoParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        topRightRL.addView(icon_logo, logoParams2);

        int topLogoId = UIUtil.getDrawableId(context, "kg_ui_account__title_kglogo");
        icon_logo.setImageResource(topLogoId);

        TextView tv_2 = new TextView(context);
        tv_2.setTextColor(0xff845a2d);
        tv_2.setTextSize(14);
        tv_2.setGravity(Gravity.CENTER);
        tv_2.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams topRightBtnParams = new RelativeLayout.LayoutParams(-2, -1);
        topRightBtnParams.rightMargin = bottom_a + textSpace_1;
        topRightBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topRightBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topRightRL.addView(tv_2, topRightBtnParams);
        // Underlines the whole string, then fits it within widthMatch(300) by the strip height
        // less textSpace. Tapping it sends event 1003.
        SpannableString underlineSpannable = new SpannableString(UIUtil.getText(context, R.string.kg_ui_account__what_is_lorlabex));
        underlineSpannable.setSpan(new UnderlineSpan(), 0, underlineSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TvUtil.autoFitHtml(tv_2, underlineSpannable, mSizeAdapter.widthMatch(300), h_logo - textSpace);

        //kg avatar
        int kgAvatarWH = mSizeAdapter.heightMatch(100);
        int avatarMarginLeft = mSizeAdapter.widthMatch(50);
        int padding = UIUtil.dp2px(context, 15);

        iv_kg_avatar = new ImageView(context);
        iv_kg_avatar.setId(R.id.kg_ui_account__kg_avatar);
        iv_kg_avatar.setPadding(1, 1, 1, 1);
        iv_kg_avatar.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__icon_account_frame"));
        iv_kg_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(kgAvatarWH, kgAvatarWH);
        avatarParams.addRule(RelativeLayout.BELOW, topRightRL.getId());
        avatarParams.addRule(RelativeLayout.ALIGN_LEFT, view_panel.getId());
        avatarParams.leftMargin = avatarMarginLeft;
        avatarParams.rightMargin = textSpace_1;
        avatarParams.topMargin = top_a;
        this.addView(iv_kg_avatar, avatarParams);

        //login and register btn
        rl_login_and_register = new RelativeLayout(context);
        rl_login_and_register.setPadding(textSpace_1, 0, 0, 0);
        // Wraps its width and matches the avatar's height through ALIGN_TOP and ALIGN_BOTTOM. The
        // two stacked buttons built later in createLoginAndRegister fit into that height.
        RelativeLayout.LayoutParams linearLayout_a_Params = new RelativeLayout.LayoutParams(-2, -1);
        linearLayout_a_Params.addRule(RelativeLayout.RIGHT_OF, iv_kg_avatar.getId());
        linearLayout_a_Params.addRule(RelativeLayout.ALIGN_TOP, iv_kg_avatar.getId());
        linearLayout_a_Params.addRule(RelativeLayout.ALIGN_BOTTOM, iv_kg_avatar.getId());
        this.addView(rl_login_and_register, linearLayout_a_Params);
        rl_login_and_register.setVisibility(GONE);

        //kg account
        rl_kg_account_and_arrow = new RelativeLayout(context);
        rl_kg_account_and_arrow.setId(R.id.kg_ui_account__kg_account_and_arrow);
        // The name row fills the left half of the panel after the avatar and its margins. With w_a
        // 1006, margins 50 and 5, a 100px avatar and 30px padding: 503 - 50 - 5 - 100 - 30 = 318.
        int rl_kg_account_and_arrowW = w_a / 2 - avatarParams.leftMargin - avatarParams.rightMargin - avatarParams.width - padding;
        int rl_kg_account_and_arrowH = mSizeAdapter.heightMatch(45);
        RelativeLayout.LayoutParams kgAccountParams = new RelativeLayout.LayoutParams(rl_kg_account_and_arrowW, rl_kg_account_and_arrowH);
        kgAccountParams.addRule(RelativeLayout.RIGHT_OF, iv_kg_avatar.getId());
        kgAccountParams.addRule(RelativeLayout.ALIGN_TOP, iv_kg_avatar.getId());
        this.addView(rl_kg_account_and_arrow, kgAccountParams);
        rl_kg_account_and_arrow.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__bg_account_name"));

        int textSpace_3 = UIUtil.dp2px(context, 3);
        int textSpace_5 = UIUtil.dp2px(context, 17);

        //arrow view
        view_arrow = new View(context);
        // The arrow is two thirds of the row height, and its width is that height times 34 / 23. A
        // 45px row gives 30px high and 1020 / 23 = 44px wide after integer division.
        int w_6 = rl_kg_account_and_arrowH * 2 / 3;
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(w_6 * 34 / 23, w_6);
        arrowParams.leftMargin = arrowParams.rightMargin = textSpace_1;
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_kg_account_and_arrow.addView(view_arrow, arrowParams);
        view_arrow.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__icon_on"));

        //kg account name
        tv_kg_account = new TextView(context);
        tv_kg_account.setSingleLine();
        tv_kg_account.setEllipsize(TextUtils.TruncateAt.END);
        tv_kg_account.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
        tv_kg_account.setTextSize(14);
        // The right padding reserves the arrow width plus top_a, so the ellipsized name stops
        // short of the arrow that shares the row.
        tv_kg_account.setPadding(top_a, 0, arrowParams.width + top_a, 0);
        tv_kg_account.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams accARParams = new RelativeLayout.LayoutParams(-1, -2);
        accARParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_kg_account_and_arrow.addView(tv_kg_account, accARParams);

        //keep login status
        int a_radio_w_4 = mSizeAdapter.heightMatch(44);

        // Height left under the name row, split in two: the role count goes in the upper half and
        // keep-login in the lower half. A 100px avatar and a 45px row give 55 and h_2 = 27.
        int h_loginStatus = avatarParams.width - rl_kg_account_and_arrow.getLayoutParams().height;
        int h_2 = h_loginStatus / 2;
        tv_keep_login = new TextView(context);
        tv_keep_login.setId(R.id.kg_ui_account__keep_login_text);
        tv_keep_login.setTextColor(textColorContent);
        tv_keep_login.setTextSize(12);
        tv_keep_login.setSingleLine();
        tv_keep_login.setPadding(top_a, 0, 0, 0);
        tv_keep_login.setIncludeFontPadding(false);
        tv_keep_login.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParams_s_2 = new RelativeLayout.LayoutParams(-2, h_2);
        layoutParams_s_2.addRule(RelativeLayout.ALIGN_BOTTOM, iv_kg_avatar.getId());
        layoutParams_s_2.addRule(RelativeLayout.RIGHT_OF, iv_kg_avatar.getId());
        this.addView(tv_keep_login, layoutParams_s_2);
        // Both the keep-login and role-count labels are fitted into two thirds of the name row
        // width; with a 318px row that is 212.
        int keep_login_w = rl_kg_account_and_arrowW * 2 / 3;
        TvUtil.autoFitText(tv_keep_login, UIUtil.getString(context, R.string.kg_ui_account__keep_login), keep_login_w, h_2 - textSpace / 2);

        view_keep_login = new View(context);
        view_keep_login.setId(R.id.kg_ui_account__keep_login);
        RelativeLayout.LayoutParams layoutParams_checked_1 = new RelativeLayout.LayoutParams(a_radio_w_4, a_radio_w_4);
        // The box is RIGHT_OF the avatar like the label, so this left margin moves it to the row's
        // right end, less the arrow margin, where it lines up under the arrow. With a 318 row, a
        // 44 box and a 10 margin, the margin is 264.
        layoutParams_checked_1.leftMargin = rl_kg_account_and_arrowW - a_radio_w_4 - arrowParams.leftMargin;
        layoutParams_checked_1.addRule(RelativeLayout.ALIGN_BOTTOM, iv_kg_avatar.getId());
        layoutParams_checked_1.addRule(RelativeLayout.RIGHT_OF, iv_kg_avatar.getId());
        this.addView(view_keep_login, layoutParams_checked_1);
        view_keep_login.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__bg_check"));

        view_keep_login_yes = new View(context);
        // The check mark is textSpace_3 larger than the box and pinned to the box's left and
        // bottom, so it extends past the box at the top and right.
        int checkYesWH = textSpace_3 + a_radio_w_4;
        RelativeLayout.LayoutParams layoutParams_checked_2 = new RelativeLayout.LayoutParams(checkYesWH, checkYesWH);
        layoutParams_checked_2.addRule(RelativeLayout.ALIGN_LEFT, view_keep_login.getId());
        layoutParams_checked_2.addRule(RelativeLayout.ALIGN_BOTTOM, view_keep_login.getId());
        this.addView(view_keep_login_yes, layoutParams_checked_2);
        view_keep_login_yes.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__icon_check"));

        //role count
        tv_role_count = new TextView(context);
        tv_role_count.setId(R.id.kg_ui_account__role_count);
        tv_role_count.setTextColor(textColorContent);
        tv_role_count.setTextSize(12);
        tv_role_count.setSingleLine();
        tv_role_count.setPadding(top_a, 0, textSpace_1, 0);
        tv_role_count.setIncludeFontPadding(false);
        tv_role_count.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParams_3 = new RelativeLayout.LayoutParams(-2, h_2);
        layoutParams_3.addRule(RelativeLayout.ALIGN_BOTTOM, iv_kg_avatar.getId());
        // bottomMargin h_2 raises the role-count line one half-strip above the avatar bottom,
        // which leaves the lower half for keep-login.
        layoutParams_3.bottomMargin = h_2;
        layoutParams_3.addRule(RelativeLayout.RIGHT_OF, iv_kg_avatar.getId());
        this.addView(tv_role_count, layoutParams_3);
        TvUtil.autoFitText(tv_role_count, UIUtil.getString(context, R.string.kg_ui_account__role_number), keep_login_w, h_2 - textSpace / 2);

        tv_role_count_value = new TextView(context);
        tv_role_count_value.setTextColor(textColorContent);
        tv_role_count_value.setTextSize(12);
        tv_role_count_value.setSingleLine();
        tv_role_count_value.setIncludeFontPadding(false);
        tv_role_count_value.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParams_4 = new RelativeLayout.LayoutParams(-2, h_2);
        layoutParams_4.addRule(RelativeLayout.ALIGN_BOTTOM, iv_kg_avatar.getId());
        layoutParams_4.bottomMargin = h_2;
        // The value follows the label through RIGHT_OF and shares its bottom margin. Its text is
        // fitted later in updateCurrentRoleCount.
        layoutParams_4.addRule(RelativeLayout.RIGHT_OF, tv_role_count.getId());
        this.addView(tv_role_count_value, layoutParams_4);

        //login tips and one key binding
        view_tips_bg = new View(context);
        view_tips_bg.setId(R.id.kg_ui_account__tips_bg);
        // The tips box mirrors the avatar on the right half of the panel. Its width is w_a / 2
        // less the avatar's left margin, its right margin is that same value and its height is the
        // avatar height.
        int w_5 = w_a / 2 - avatarParams.leftMargin;
        int h_5 = avatarParams.height;
        RelativeLayout.LayoutParams layoutParams_5 = new RelativeLayout.LayoutParams(w_5, h_5);
        layoutParams_5.rightMargin = avatarParams.leftMargin;
        layoutParams_5.addRule(RelativeLayout.ALIGN_RIGHT, view_panel.getId());
        layoutParams_5.addRule(RelativeLayout.ALIGN_TOP, iv_kg_avatar.getId());
        this.addView(view_tips_bg, layoutParams_5);
        view_tips_bg.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__bg_tips"));

        tv_one_key_banding = new TextView(context);
        tv_one_key_banding.setId(R.id.kg_ui_account__one_key_binding);
        tv_one_key_banding.setTextColor(btnTextColor);
        tv_one_key_banding.setTextSize(14);
        tv_one_key_banding.setSingleLine();
        tv_one_key_banding.setGravity(Gravity.CENTER);
        int w_bind = mSizeAdapter.heightMatch(45);
        // The bind button is a third of the tips box wide and sits in its bottom-right corner,
        // inset by textSpace_1. Both tip texts use LEFT_OF on it as their right limit.
        RelativeLayout.LayoutParams layoutParams_bind = new RelativeLayout.LayoutParams(w_5 / 3, w_bind);
        layoutParams_bind.bottomMargin = textSpace_1;
        layoutParams_bind.rightMargin = textSpace_1;
        layoutParams_bind.addRule(RelativeLayout.ALIGN_RIGHT, view_tips_bg.getId());
        layoutParams_bind.addRule(RelativeLayout.ALIGN_BOTTOM, view_tips_bg.getId());
        this.addView(tv_one_key_banding, layoutParams_bind);
        tv_one_key_banding.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__btn_green_small"));
        tv_one_key_banding.setVisibility(GONE);
        TvUtil.autoFitText(tv_one_key_banding, UIUtil.getString(context, R.string.kg_ui_account__one_key_binding), layoutParams_bind.width - textSpace, layoutParams_bind.height - textSpace);

        tv_tips_dot_def = new TextView(context);
        tv_tips_dot_def.setId(R.id.kg_ui_account__tips_dot_def);
        tv_tips_dot_def.setTextSize(12);
        tv_tips_dot_def.setTypeface(Typeface.DEFAULT_BOLD);
        tv_tips_dot_def.setTextColor(textColorContent);
        tv_tips_dot_def.setText(R.string.kg_ui_account__dot);
        tv_tips_dot_def.setPadding(textSpace_1, textSpace_3, textSpace_1, 0);
        tv_tips_dot_def.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(-2, -2);
        dotParams.addRule(RelativeLayout.ALIGN_TOP, iv_kg_avatar.getId());
        dotParams.addRule(RelativeLayout.ALIGN_LEFT, view_tips_bg.getId());
        this.addView(tv_tips_dot_def, dotParams);

        tv_tips_def = new TextView(context);
        tv_tips_def.setId(R.id.kg_ui_account__tips);
        tv_tips_def.setTextSize(12);
        tv_tips_def.setTextColor(textColorContent);
        tv_tips_def.setPadding(0, textSpace_3, textSpace_1, 0);
        tv_tips_def.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(-1, -2);
        tipsParams.addRule(RelativeLayout.RIGHT_OF, tv_tips_dot_def.getId());
        tipsParams.addRule(RelativeLayout.ALIGN_RIGHT, view_tips_bg.getId());
        tipsParams.addRule(RelativeLayout.LEFT_OF, tv_one_key_banding.getId());
        tipsParams.addRule(RelativeLayout.ALIGN_TOP, tv_tips_dot_def.getId());
        this.addView(tv_tips_def, tipsParams);

        tv_tips_dot_second = new TextView(context);
        tv_tips_dot_second.setId(R.id.kg_ui_account__tips_dot_second);
        tv_tips_dot_second.setTextSize(12);
        tv_tips_dot_second.setTypeface(Typeface.DEFAULT_BOLD);
        tv_tips_dot_second.setTextColor(textColorContent);
        tv_tips_dot_second.setText(R.string.kg_ui_account__dot);
        tv_tips_dot_second.setPadding(textSpace_1, 0, textSpace_1, 0);
        tv_tips_dot_second.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams dotSecondParams = new RelativeLayout.LayoutParams(-2, -2);
        dotSecondParams.addRule(RelativeLayout.ALIGN_LEFT, tv_tips_dot_def.getId());
        dotSecondParams.addRule(RelativeLayout.BELOW, tv_tips_def.getId());
        this.addView(tv_tips_dot_second, dotSecondParams);
        tv_tips_dot_second.setVisibility(View.GONE);

        tv_tips_second = new TextView(context);
        tv_tips_second.setTextSize(12);
        tv_tips_second.setTextColor(textColorContent);
        tv_tips_second.setPadding(0, 0, textSpace_1, 0);
        tv_tips_second.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams tipsSecondParams = new RelativeLayout.LayoutParams(-1, -2);
        tipsSecondParams.addRule(RelativeLayout.RIGHT_OF, tv_tips_dot_def.getId());
        tipsSecondParams.addRule(RelativeLayout.LEFT_OF, tv_one_key_banding.getId());
        tipsSecondParams.addRule(RelativeLayout.ALIGN_RIGHT, view_tips_bg.getId());
        tipsSecondParams.addRule(RelativeLayout.BELOW, tv_tips_def.getId());
        this.addView(tv_tips_second, tipsSecondParams);
        tv_tips_second.setVisibility(View.GONE);

        // The second tip is pre-fitted here over the box width less its paddings and 15dp, and two
        // thirds of the box height. The second bullet then copies its pixel size so both read at
        // one size.
        int ww2 = w_5 - tv_tips_second.getPaddingLeft() - tv_tips_second.getPaddingRight() - UIUtil.dp2px(context, 15);
        int hh2 = h_5 * 2 / 3;
        TvUtil.moreLineAutoFitText(tv_tips_second, UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_0_1), ww2, hh2);
        tv_tips_dot_second.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_second.getTextSize());

        //start new game and other kg account
        int action_btn_margin_w = mSizeAdapter.widthMatch(50);
        int margin_btn = mSizeAdapter.widthMatch(20);
        int btn_w = (w_a - margin_btn * 2 * 3 - action_btn_margin_w * 2) / 3;
        int btn_h = mSizeAdapter.heightMatch(65);
        int btn_radio_text_w = btn_w - textSpace;
        int btn_radio_text_h = btn_h - textSpace;
        //bind kg account
        TextView tv_bind_or_unbind = new TextView(context);
        tv_bind_or_unbind.setTextSize(14);
        tv_bind_or_unbind.setTextColor(btnTextColor);
        tv_bind_or_unbind.setSingleLine();
        tv_bind_or_unbind.setGravity(Gravity.CENTER);
        tv_bind_or_unbind.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams actionBtnParams_bind = new RelativeLayout.LayoutParams(btn_w, btn_h);
        actionBtnParams_bind.addRule(RelativeLayout.ALIGN_BOTTOM, view_panel.getId());
        actionBtnParams_bind.addRule(RelativeLayout.ALIGN_LEFT, view_panel.getId());
        // Left button: inset from the panel's left by the outer margin plus one gap. The right
        // button mirrors it on the right, and the middle one is centered on the root.
        actionBtnParams_bind.leftMargin = action_btn_margin_w + margin_btn;
        actionBtnParams_bind.bottomMargin = bottom_a;
        this.addView(tv_bind_or_unbind, actionBtnParams_bind);
        tv_bind_or_unbind.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__btn_green"));
        TvUtil.autoFitText(tv_bind_or_unbind,
                            UIUtil.getString(context, R.string.kg_ui_account__account_bind_or_unbind),
                            btn_radio_text_w, btn_radio_text_h);

        int bgId_btn = UIUtil.getDrawableId(context, "kg_ui_account__btn_blue");
        //Switch Account
        TextView tv_switch_account = new TextView(context);
        tv_switch_account.setTextSize(14);
        tv_switch_account.setTextColor(btnTextColor);
        tv_switch_account.setSingleLine();
        tv_switch_account.setGravity(Gravity.CENTER);
        tv_switch_account.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams actionBtnParams_switch = new RelativeLayout.LayoutParams(btn_w, btn_h);
        actionBtnParams_switch.addRule(RelativeLayout.CENTER_HORIZONTAL);
        actionBtnParams_switch.addRule(RelativeLayout.ALIGN_BOTTOM, view_panel.getId());
        actionBtnParams_switch.bottomMargin = bottom_a;
        this.addView(tv_switch_account, actionBtnParams_switch);
        tv_switch_account.setBackgroundResource(bgId_btn);
        TvUtil.autoFitText(tv_switch_account,
                            UIUtil.getString(context, R.string.kg_ui_account__switch_account),
                            btn_radio_text_w, btn_radio_text_h);

        TextView tv_start_new_game = new TextView(context);
        tv_start_new_game.setId(R.id.kg_ui_account__start_new_game);
        tv_start_new_game.setTextSize(14);
        tv_start_new_game.setTextColor(btnTextColor);
        tv_start_new_game.setSingleLine();
        tv_start_new_game.setGravity(Gravity.CENTER);
        tv_start_new_game.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams actionBtnParamsStartNewGame = new RelativeLayout.LayoutParams(btn_w, btn_h);
        actionBtnParamsStartNewGame.addRule(RelativeLayout.ALIGN_BOTTOM, view_panel.getId());
        actionBtnParamsStartNewGame.addRule(RelativeLayout.ALIGN_RIGHT, view_panel.getId());
        actionBtnParamsStartNewGame.rightMargin = margin_btn + action_btn_margin_w;
        actionBtnParamsStartNewGame.bottomMargin = bottom_a;
        this.addView(tv_start_new_game, actionBtnParamsStartNewGame);
        tv_start_new_game.setBackgroundResource(bgId_btn);
        TvUtil.autoFitText(tv_start_new_game,
                            UIUtil.getString(context, R.string.kg_ui_account__start_new_game),
                            btn_radio_text_w, btn_radio_text_h);

        //other kg account title
        TextView tv_other_kg_account = new TextView(context);
        tv_other_kg_account.setId(R.id.kg_ui_account__other_platform);
        tv_other_kg_account.setTextColor(UIUtil.getColor(context, "kg_ui_account__small_title"));
        tv_other_kg_account.setTextSize(14);
        tv_other_kg_account.setGravity(Gravity.CENTER);
        tv_other_kg_account.setIncludeFontPadding(false);
        int h_8 = mSizeAdapter.heightMatch(40);
        RelativeLayout.LayoutParams layoutParams_9 = new RelativeLayout.LayoutParams(-1, h_8);
        layoutParams_9.leftMargin = layoutParams_9.rightMargin = padding;
        layoutParams_9.topMargin = textSpace_3;
        layoutParams_9.bottomMargin = textSpace_1;
        // The heading sits above the bottom buttons, anchored to tv_start_new_game, with a divider
        // above it. The role grid, tips overlay, refresh panel and drop-down all end at that
        // divider.
        layoutParams_9.addRule(RelativeLayout.ABOVE, tv_start_new_game.getId());
        layoutParams_9.addRule(RelativeLayout.ALIGN_LEFT, view_panel.getId());
        layoutParams_9.addRule(RelativeLayout.ALIGN_RIGHT, view_panel.getId());
        this.addView(tv_other_kg_account, layoutParams_9);
        tv_other_kg_account.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__title_kg_bg"));
        TvUtil.autoFitText(tv_other_kg_account, UIUtil.getString(context, R.string.kg_ui_account__other_platform_account), w_a - layoutParams_9.leftMargin - layoutParams_9.rightMargin, h_8 - textSpace);

        int h_9 = UIUtil.dp2px(context, 1.5f);
        View line_title = new View(context);
        line_title.setId(R.id.kg_ui_account__other_platform_top_divider);
        RelativeLayout.LayoutParams layoutParams_line = new RelativeLayout.LayoutParams(-1, h_9);
        layoutParams_line.addRule(RelativeLayout.ABOVE, tv_other_kg_account.getId());
        layoutParams_line.addRule(RelativeLayout.ALIGN_LEFT, tv_other_kg_account.getId());
        layoutParams_line.addRule(RelativeLayout.ALIGN_RIGHT, tv_other_kg_account.getId());
        layoutParams_line.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(line_title, layoutParams_line);
        line_title.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__title_other_divider"));

        //Character List
        nsv_role_list = new NestedScrollView(context);
        // Grid width is the panel width less widthMatch(40) on each side. The tips overlay uses
        // the same width, so its centered text lines up with the grid.
        int w_7 = w_a - mSizeAdapter.widthMatch(40) * 2;
        RelativeLayout.LayoutParams layoutParams_7 = new RelativeLayout.LayoutParams(w_7, -1);

        layoutParams_7.addRule(RelativeLayout.BELOW, iv_kg_avatar.getId());
        layoutParams_7.addRule(RelativeLayout.ABOVE, line_title.getId());
        layoutParams_7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams_7.topMargin = bottom_a;
        layoutParams_7.bottomMargin = textSpace_1;
        this.addView(nsv_role_list, layoutParams_7);
        nsv_role_list.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__role_list_bg"));

        fl_role_list = new FrameLayout(context);
        fl_role_list.setPadding(0, 0, 0, textSpace_1);
        // The bottom padding adds space below the last role row inside the scroll range, and
        // clipToPadding false lets children draw into that padding.
        fl_role_list.setClipToPadding(false);
        nsv_role_list.addView(fl_role_list, new ViewGroup.LayoutParams(-1, -2));

        ll_role_tips = new LinearLayout(context);
        ll_role_tips.setOrientation(LinearLayout.VERTICAL);
        ll_role_tips.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams_tips = new RelativeLayout.LayoutParams(w_7, -1);

        layoutParams_tips.addRule(RelativeLayout.BELOW, iv_kg_avatar.getId());
        layoutParams_tips.addRule(RelativeLayout.ABOVE, line_title.getId());
        layoutParams_tips.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(ll_role_tips, layoutParams_tips);
        ll_role_tips.setVisibility(GONE);

        tv_role_tips = new TextView(context);
        tv_role_tips.setSingleLine();
        tv_role_tips.setBackgroundDrawable(null);
        tv_role_tips.setGravity(Gravity.CENTER);
        tv_role_tips.setTextColor(textColorContent);
        tv_role_tips.setTextSize(14);
        tv_role_tips.setPadding(0, top_a, 0, top_a);
        RelativeLayout.LayoutParams layoutParams_tips_role = new RelativeLayout.LayoutParams(-1, -2);
        ll_role_tips.addView(tv_role_tips, layoutParams_tips_role);
        tv_role_tips.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__bg_roles_tips"));
        tv_role_tips.setIncludeFontPadding(false);
        // The fit height is one 15sp line plus the text view's vertical paddings, so the
        // single-line message is sized to fit the width.
        TvUtil.autoFitText(tv_role_tips, UIUtil.getString(context, R.string.kg_ui_account__role_list_tips), w_7, UIUtil.sp2px(context, 15) + tv_role_tips.getPaddingTop() + tv_role_tips.getPaddingBottom());

        //Refresh Button
        ll_refresh_roles = new LinearLayout(context);
        ll_refresh_roles.setOrientation(LinearLayout.VERTICAL);
        ll_refresh_roles.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams_refresh = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams_refresh.leftMargin = panelParams.leftMargin + avatarParams.leftMargin;
        layoutParams_refresh.rightMargin = panelParams.rightMargin + avatarParams.leftMargin;
        layoutParams_refresh.addRule(RelativeLayout.BELOW, iv_kg_avatar.getId());
        layoutParams_refresh.addRule(RelativeLayout.ABOVE, line_title.getId());
        this.addView(ll_refresh_roles, layoutParams_refresh);
        ll_refresh_roles.setVisibility(GONE);

        TextView tv_refresh_message = new TextView(context);
        tv_refresh_message.setBackgroundDrawable(null);
        tv_refresh_message.setTextSize(14);
        tv_refresh_message.setTextColor(textColorContent);
        tv_refresh_message.setIncludeFontPadding(false);
        ll_refresh_roles.addView(tv_refresh_message, new LinearLayout.LayoutParams(-2, -2));
        // The refresh message is fitted into the grid width and a height of its 14sp size plus
        // 10px.
        float roleListRefreshMessageTextSize = UIUtil.sp2px(context, 14);
        TvUtil.autoFitText(tv_refresh_message,
                            UIUtil.getString(context, R.string.kg_ui_account__role_list_refresh_hint),
                            w_7, roleListRefreshMessageTextSize + 10);

        TextView tv_refresh_button = new TextView(context);
        tv_refresh_button.setTextColor(btnTextColor);
        tv_refresh_button.setTextSize(13);
        tv_refresh_button.setGravity(Gravity.CENTER);
        tv_refresh_button.setIncludeFontPadding(false);
        int refreshBtnW = mSizeAdapter.widthMatch(170);
        // The button height is the 13sp text, twice top_a and 10px. For example, at a density of 2
        // this is 26 + 28 + 10 = 64.
        int refreshBtnH = (int) (UIUtil.sp2px(context, 13) + top_a * 2 + 10);
        LinearLayout.LayoutParams layoutParams_refresh_button = new LinearLayout.LayoutParams(refreshBtnW, refreshBtnH);
        layoutParams_refresh_button.topMargin = top_a;
        ll_refresh_roles.addView(tv_refresh_button, layoutParams_refresh_button);
        tv_refresh_button.setBackgroundResource(UIUtil.getDrawableId(context, "kg_ui_account__btn_blue_small"));

        TvUtil.autoFitText(tv_refresh_button,
                            UIUtil.getString(context, R.string.kg_ui_account__refresh),
                            refreshBtnW, refreshBtnH);

        //kg account list
        view_account_list_mask = new KGView(context);
        view_account_list_mask.setBackgroundDrawable(null);
        this.addView(view_account_list_mask, new RelativeLayout.LayoutParams(-1, -1));
        view_account_list_mask.setVisibility(GONE);

        nsv_account_list = new NestedScrollView(context);
        // The drop-down is as wide as the name row and hangs below it. ABOVE line_title caps its
        // height, so a long list scrolls instead of covering the bottom area.
        RelativeLayout.LayoutParams layoutParams_list = new RelativeLayout.LayoutParams(rl_kg_account_and_arrowW, -2);
        layoutParams_list.addRule(RelativeLayout.ALIGN_LEFT, rl_kg_account_and_arrow.getId());
        layoutParams_list.addRule(RelativeLayout.BELOW, rl_kg_account_and_arrow.getId());
        layoutParams_list.addRule(RelativeLayout.ABOVE, line_title.getId());
        this.addView(nsv_account_list, layoutParams_list);
        nsv_account_list.setVisibility(GONE);

        ll_account_list = new LinearLayout(context);
        ll_account_list.setOrientation(LinearLayout.VERTICAL);
        // Rows are built only when the drop-down is first opened, because their sizes come from
        // the measured size of the name row.
        nsv_account_list.addView(ll_account_list, new FrameLayout.LayoutParams(-2, -2));

        // The close button and the back button both close this window.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
        view_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
        tv_service_top_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGTools.showKGView(mActivity, new KGHelpView(mActivity));
            }
        });
        tv_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Events are sent only when a callback is registered; with none set, the tap does
                // nothing.
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1003);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
        tv_one_key_banding.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOneKeyBind();
            }
        });
        tv_bind_or_unbind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGTools.showKGView(mActivity, new KGBindAccountView(mActivity));
            }
        });
        tv_switch_account.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGTools.showKGView(mActivity, new KGSwitchAccountView(mActivity));
            }
        });
        tv_start_new_game.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartNewGame();
            }
        });
        // Tapping the name row opens the drop-down. Tapping again does nothing, because
        // openKGAccountList returns while the mask is visible.
        rl_kg_account_and_arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openKGAccountList();
            }
        });
        // Touches that reach the scroll view itself close the drop-down, and returning true
        // consumes them.
        nsv_account_list.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKGAccountList();
                return true;
            }
        });
        // Both the runnable handed to the mask and a plain tap on it close the drop-down.
        view_account_list_mask.setOnCloseCurrentWindow(new Runnable() {

            @Override
            public void run() {
                closeKGAccountList();
            }
        });
        view_account_list_mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKGAccountList();
            }
        });
        // The keep-login box opens one of three dialogs, chosen in clickKeepLogin.
        view_keep_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickKeepLogin();
            }
        });
        tv_refresh_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the roles again with event 1006, sending the current account's id and
                // token, the same request onAttached sends. getCurrentKGAccount must return a
                // non-null account here.
                if (KGUIAccount.getInstance().getCallback() != null) {
                    LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1006);
                    JSONObject json_2 = new JSONObject();
                    JsonUtil.put(jsonObject, "parameters", json_2);
                    JsonUtil.put(json_2, "kgAccountId", lorlaBexUserData.getUid());
                    JsonUtil.put(json_2, "kgAccountToken", lorlaBexUserData.getToken());
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
    }

    @Override
    protected void onAttached() {
        // With no saved accounts, the page is drawn at once with the refresh flag true. Otherwise,
        // when a callback is registered, the first account marked current is chosen; when none is
        // marked, the first in the list is marked current. That account is stored and its roles
        // are requested with event 1006. This second branch does not redraw; the page is drawn
        // when update() later delivers a status. With accounts present but no callback, nothing
        // happens.
        if (KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList().isEmpty()) {
            updateAllUI(true);
        } else if (KGUIAccount.getInstance().getCallback() != null) {
            List<LorlaBexUserData> lorlaBexUserDataList = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList();
            LorlaBexUserData lorlaBexUserData = null;
            for (LorlaBexUserData kg : lorlaBexUserDataList) {
                if (kg.isCurrent()) {
                    lorlaBexUserData = kg;
                    break;
                }
            }

            if (lorlaBexUserData == null) {
                lorlaBexUserData = lorlaBexUserDataList.get(0);
                lorlaBexUserData.setIsCurrent(true);
            }
            // Stores the chosen account in the shared data before getCurrentKGAccount is read just
            // below for the request.
            KGUIAccount.getInstance().getKGUIAccountData().setLorlaBexUserData(lorlaBexUserData);
            if (KGUIAccount.getInstance().getCallback() != null) {
                LorlaBexUserData lorlaBexUserData1 = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                JSONObject jsonObject = JsonUtil.put("eventCode", 1006);
                JSONObject json_2 = new JSONObject();
                JsonUtil.put(jsonObject, "parameters", json_2);
                JsonUtil.put(json_2, "kgAccountId", lorlaBexUserData1.getUid());
                JsonUtil.put(json_2, "kgAccountToken", lorlaBexUserData1.getToken());
                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
            }
        }
    }

    private void createLoginAndRegister() {
        // Built once: after the first run the container holds exactly two buttons, and later calls
        // return at once.
        if (rl_login_and_register.getChildCount() == 2) {
            return;
        }

        int textSpace_1 = UIUtil.dp2px(mActivity, 5);
        // Two buttons are stacked in the avatar's height with a gap. A 100px avatar and a 10px gap
        // give (100 - 10) / 2 = 45px high, and 45 * 4.5 gives a width of 202.
        int btnH3 = (iv_kg_avatar.getLayoutParams().height - textSpace_1) / 2;
        int btnW3 = (int) (btnH3 * 4.5f);
        TextView tv_ear_left = new TextView(mActivity);
        tv_ear_left.setTextSize(14);
        tv_ear_left.setTextColor(btnTextColor);
        tv_ear_left.setGravity(Gravity.CENTER);
        tv_ear_left.setIncludeFontPadding(false);
        tv_ear_left.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_green_small"));
        RelativeLayout.LayoutParams layoutParams_left = new RelativeLayout.LayoutParams(btnW3, btnH3);

        TextView tv_ear_right = new TextView(mActivity);
        tv_ear_right.setTextSize(14);
        tv_ear_right.setTextColor(btnTextColor);
        tv_ear_right.setGravity(Gravity.CENTER);
        tv_ear_right.setIncludeFontPadding(false);
        tv_ear_right.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue_small"));
        RelativeLayout.LayoutParams layoutParams_right = new RelativeLayout.LayoutParams(btnW3, btnH3);

        // Only the register button gets a rule. The login button stays at the container's
        // top-left, and register is pinned to its bottom.
        layoutParams_right.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        rl_login_and_register.addView(tv_ear_left, layoutParams_left);
        rl_login_and_register.addView(tv_ear_right, layoutParams_right);

        String login = UIUtil.getString(mActivity, R.string.kg_ui_account__login),
                register = UIUtil.getString(mActivity, R.string.kg_ui_account__register);
        TvUtil.autoFitText(tv_ear_left, login, btnW3, btnH3);
        TvUtil.autoFitText(tv_ear_right, register, btnW3, btnH3);

        tv_ear_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login sends event 1001 and register sends 1002, the same codes as the fixed rows
                // in the drop-down.
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1001);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
        tv_ear_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1002);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
    }

    private void openKGAccountList() {
        // The mask doubles as the open flag, so a second open while the list is showing does
        // nothing.
        if (view_account_list_mask.getVisibility() == View.VISIBLE) {
            return;
        }
        view_account_list_mask.setVisibility(View.VISIBLE);

        // Ensures the four fixed children exist before counting. The count below subtracts exactly
        // those four.
        createLoginMoreAndRegisterNewAccountView();
        List<LorlaBexUserData> lorlaBexUserDataList = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList();

        int kgAccountSize = lorlaBexUserDataList.size();
        // Account rows come in pairs of a row and a divider. Extra pairs are removed from the top,
        // and missing ones are created. For example, 3 accounts with one pair present: 6 children,
        // so 2 versus 6, which creates 3 - 1 = 2 rows. Going from 3 accounts down to 1: 6 versus
        // 2, so the first 4 children are removed.
        int childViewType1Count = ll_account_list.getChildCount() - 4;
        int _2Number = kgAccountSize * 2;

        if (childViewType1Count > _2Number) {
            ll_account_list.removeViews(0, childViewType1Count - _2Number);
        } else if (childViewType1Count < _2Number) {
            int createViewNumber = kgAccountSize - childViewType1Count / 2;
            int nameTextSpace = getResources().getDimensionPixelOffset(R.dimen.kg_ui_account__kg_account_list_item_padding_hor);
            for (int i = 0; i < createViewNumber; i++) {
                createAccountItemView(nameTextSpace);
            }
        }

        // Binds rows to accounts top-down. Only LinearLayout children are account rows; the fixed
        // login and register rows are TextViews and are skipped. x counts rows, so row x shows
        // account x.
        int x = 0;
        int childCount = ll_account_list.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = ll_account_list.getChildAt(i);
            if (view instanceof LinearLayout) {
                LorlaBexUserData lorlaBexUserData = lorlaBexUserDataList.get(x);
                LinearLayout ll = (LinearLayout) view;
                TextView tv_kg_name = (TextView) ll.getChildAt(0);
                ImageView imageViewDelete = (ImageView) ll.getChildAt(1);
                tv_kg_name.setText(lorlaBexUserData.getName());
                // The current account gets the highlighted background and no delete icon.
                // INVISIBLE keeps the icon's space, so names stay aligned with the other rows.
                if (lorlaBexUserData.isCurrent()) {
                    ll.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__account_name_panel_select"));
                    imageViewDelete.setVisibility(View.INVISIBLE);
                } else {
                    ll.setBackgroundDrawable(null);
                    if (imageViewDelete.getVisibility() != View.VISIBLE) {
                        imageViewDelete.setVisibility(View.VISIBLE);
                    }
                }
                x += 1;
            }
        }

        // The list grows downward from its top edge: a scale of 1 to 1 on x and 0 to 1 on y, with
        // the default pivot at the top-left, over 200ms.
        view_arrow.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_off"));
        nsv_account_list.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1);
        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(false);
        nsv_account_list.startAnimation(scaleAnimation);
    }

    private void createLoginMoreAndRegisterNewAccountView() {
        // The fixed rows are added once. The first call finds the list empty, and later calls see
        // more than two children and return.
        if (ll_account_list.getChildCount() > 2) {
            return;
        }
        KGLog.i("[sdk-log-UIAccount]", "[KGAccountMainView | createLoginMoreAndRegisterNewAccountView]");
        // getWidth and getHeight give the name row's size from its last layout, which has happened
        // by the time the row can be tapped to reach here.
        int w_1 = rl_kg_account_and_arrow.getWidth();
        int h_1 = rl_kg_account_and_arrow.getHeight();

        int nameTextSpace = mActivity.getResources().getDimensionPixelOffset(R.dimen.kg_ui_account__kg_account_list_item_padding_hor);

        TextView tv_login = new TextView(mActivity);
        tv_login.setTextColor(0xff000000);
        tv_login.setTextSize(13);
        tv_login.setSingleLine();
        tv_login.setBackgroundDrawable(null);
        tv_login.setIncludeFontPadding(false);
        tv_login.setGravity(Gravity.CENTER_VERTICAL);
        tv_login.setPadding(nameTextSpace, 0, nameTextSpace, 0);
        tv_login.setLayoutParams(new LinearLayout.LayoutParams(w_1, h_1));
        String loginMoreAccount = UIUtil.getString(mActivity, R.string.kg_ui_account__login_more_account);
        TvUtil.autoFitText(tv_login, loginMoreAccount, w_1, h_1);

        int lineBgId = UIUtil.getDrawableId(mActivity, "kg_ui_account__account_name_line");
        int spaceHeight = UIUtil.dp2px(mActivity, 1);
        View view_space = new View(mActivity);
        view_space.setBackgroundResource(lineBgId);
        view_space.setLayoutParams(new RelativeLayout.LayoutParams(rl_kg_account_and_arrow.getWidth(), spaceHeight));

        TextView tv_register_new_account = new TextView(mActivity);
        tv_register_new_account.setTextColor(0xff000000);
        tv_register_new_account.setTextSize(13);
        tv_register_new_account.setSingleLine();
        tv_register_new_account.setBackgroundDrawable(null);
        tv_register_new_account.setIncludeFontPadding(false);
        tv_register_new_account.setGravity(Gravity.CENTER_VERTICAL);
        tv_register_new_account.setPadding(nameTextSpace, 0, nameTextSpace, 0);
        tv_register_new_account.setLayoutParams(new LinearLayout.LayoutParams(w_1, h_1));
        String registerAccount = UIUtil.getString(mActivity, R.string.kg_ui_account__register_new_account);
        TvUtil.autoFitText(tv_register_new_account, registerAccount, w_1, h_1);

        View view_space_last = new View(mActivity);
        view_space_last.setBackgroundResource(lineBgId);
        view_space_last.setLayoutParams(new RelativeLayout.LayoutParams(rl_kg_account_and_arrow.getWidth(), spaceHeight));

        // The fixed rows are appended at the end. Account rows created later are inserted at index
        // 0, so these four stay at the bottom of the list.
        ll_account_list.addView(tv_login);
        ll_account_list.addView(view_space);
        ll_account_list.addView(tv_register_new_account);
        ll_account_list.addView(view_space_last);
        ll_account_list.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__account_name_panel"));

        // Each fixed row closes the drop-down before sending its event, so the list is not left
        // open behind whatever the callback shows.
        tv_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKGAccountList();
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1001);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
        tv_register_new_account.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKGAccountList();
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1002);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
    }

    /**
     * Builds one account row with its divider and inserts them at indexes 0 and 1, above the rows
     * already present. openKGAccountList rebinds every row to an account on each open, so a row is
     * not tied to any account at creation.
     */
    private void createAccountItemView(int nameTextSpace) {
        int w_1 = rl_kg_account_and_arrow.getWidth();
        int h_1 = rl_kg_account_and_arrow.getHeight();

        LinearLayout ll = new LinearLayout(mActivity);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new RelativeLayout.LayoutParams(w_1, h_1));

        ImageView imageViewDelete = new ImageView(mActivity);
        imageViewDelete.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageViewDelete.setImageResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_close"));

        // The delete icon takes the arrow's measured size and right margin, so it appears where
        // the arrow sits on the name row.
        int s1 = view_arrow.getWidth();
        int h_3 = view_arrow.getHeight();

        RelativeLayout.LayoutParams layoutParams_arrow = (RelativeLayout.LayoutParams) view_arrow.getLayoutParams();

        LinearLayout.LayoutParams layoutParams_delete = new LinearLayout.LayoutParams(s1, h_3);
        layoutParams_delete.rightMargin = layoutParams_arrow.rightMargin;

        imageViewDelete.setLayoutParams(layoutParams_delete);

        TextView textView = new TextView(mActivity);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(13);
        textView.setTextColor(0xff333333);
        textView.setSingleLine();
        textView.setBackgroundDrawable(null);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(nameTextSpace, 0, nameTextSpace, 0);
        // The name width is the row width less the icon and its margin, so the ellipsized name
        // never pushes the icon out of the row.
        textView.setLayoutParams(new LinearLayout.LayoutParams(rl_kg_account_and_arrow.getWidth() - s1 - layoutParams_delete.rightMargin, h_1));

        ll.addView(textView);
        ll.addView(imageViewDelete);

        int h2 = UIUtil.dp2px(mActivity, 1);
        View view_space = new View(mActivity);
        view_space.setLayoutParams(new RelativeLayout.LayoutParams(rl_kg_account_and_arrow.getWidth(), h2));
        view_space.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__account_name_line"));

        ll_account_list.addView(ll, 0);
        ll_account_list.addView(view_space, 1);

        ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKGAccountList();
                // Rows carry no data. The account index comes from the row's position among the
                // LinearLayout rows, which matches the binding order in openKGAccountList.
                int index = getKGAccountPosition(v);
                LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList().get(index);
                if (lorlaBexUserData.isCurrent()) {
                    return;
                }
                if (KGUIAccount.getInstance().getCallback() != null) {
                    // Updates the shown name at once, before any reply, using the same fit box as
                    // updateKGAccountNameAndKeepLoginStatus.
                    int w1 = rl_kg_account_and_arrow.getLayoutParams().width - textSpace;
                    int h1 = rl_kg_account_and_arrow.getLayoutParams().height - textSpace;
                    TvUtil.autoFitText(tv_kg_account, lorlaBexUserData.getName(), w1, h1);

                    // Clears the stored roles and removes every role view, so the previous
                    // account's roles do not stay on screen while the new list is requested with
                    // event 1004.
                    KGUIAccount.getInstance().getKGUIAccountData().getCurrentRoleListData().clear();
                    fl_role_list.removeAllViews();

                    JSONObject jsonObject = JsonUtil.put("eventCode", 1004);
                    JsonUtil.put(jsonObject, "parameters", JsonUtil.put("kgAccountId", lorlaBexUserData.getUid()));
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
        imageViewDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKGAccountList();
                // The same position lookup works for the icon, because getKGAccountPosition first
                // climbs from the icon to its row.
                int index = getKGAccountPosition(v);
                LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList().get(index);
                // The account in use cannot be deleted: only a toast is shown and no event is
                // sent.
                if (lorlaBexUserData.isCurrent()) {
                    IToast.show(mActivity,
                            UIUtil.getText(mActivity,
                                    R.string.kg_ui_account__current_account_in_use_and_cannot_delete),
                            mToastBgId);
                } else {
                    KGHintView hintView = new KGHintView(mActivity);

                    hintView.setTitleText(R.string.kg_ui_account__tips)
                            .setMessage(R.string.kg_ui_account__sure_delete_account_hint)
                            .setFirstBtnText(R.string.kg_ui_account__cancel)
                            .setSecondBtnText(R.string.kg_ui_account__confirm)
                            .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                            .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                            .setOnFirstBtnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hintView.closeCurrentWindow();
                                }
                            })
                            .setOnSecondBtnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hintView.closeCurrentWindow();

                                    // The success toast appears as soon as the user confirms,
                                    // before event 1005 reaches the callback.
                                    IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__delete_succeed), mToastBgId);

                                    if (KGUIAccount.getInstance().getCallback() != null) {
                                        JSONObject jsonObject = JsonUtil.put("eventCode", 1005);
                                        JsonUtil.put(jsonObject, "parameters", JsonUtil.put("kgAccountId", lorlaBexUserData.getUid()));
                                        KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                                    }
                                }
                            })
                            .show();
                }
            }
        });
    }

    private void closeKGAccountList() {
        // Skips the close when the list is already closed, or while a close animation is still
        // attached. This ignores repeated taps during the 200ms shrink.
        if (view_account_list_mask.getVisibility() == View.GONE || nsv_account_list.getAnimation() != null) {
            return;
        }
        view_arrow.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_on"));
        // The list shrinks from full height to zero from its top edge, and the arrow icon switches
        // back at once.
        nsv_account_list.setVisibility(View.GONE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 0);
        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(false);
        nsv_account_list.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The mask stays visible until the animation ends, which keeps taps away from the
                // page underneath. clearAnimation then lets the next close pass the check above.
                view_account_list_mask.setVisibility(View.GONE);
                nsv_account_list.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Counts LinearLayout rows above v in ll_account_list; the fixed rows are not LinearLayouts
     * and are skipped. A delete icon first climbs to its parent row through the recursive call.
     * For the third row, two rows are passed and 2 is returned. A view that is not found yields
     * the total row count.
     */
    private int getKGAccountPosition(View v) {
        int position = 0;
        if (!(v instanceof LinearLayout)) {
            return getKGAccountPosition((LinearLayout) v.getParent());
        }
        int childCount = ll_account_list.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = ll_account_list.getChildAt(i);
            if (view instanceof LinearLayout) {
                if (view == v) {
                    return position;
                }
                position += 1;
            }
        }
        return position;
    }

    /**
     * Column c is index % 2 and row is index / 2. The left margin is c columns plus c + 1 gaps,
     * and the top margin is that many rows plus one gap. With w 200, gap 10, h 115 and top 8,
     * index 3 gets left 220 and top 131.
     */
    private CusRoleView createRoleView(int index, int w, int h, int panel_left_right, int accountPanelTopSpace) {
        int c = index % 2;
        CusRoleView cusRoleImageView = new CusRoleView(mActivity, w, h);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = w * c + panel_left_right * (c + 1);
        layoutParams.topMargin = index / 2 * (h + accountPanelTopSpace) + accountPanelTopSpace;
        fl_role_list.addView(cusRoleImageView, layoutParams);

        cusRoleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSwitchRole((CusRoleView) v);
            }
        });

        return cusRoleImageView;
    }

    /**
     * Returns the child index of v in fl_role_list, or 0 when v is not a child.
     */
    private int getRoleViewPosition(CusRoleView v) {
        int index = 0;
        int count = fl_role_list.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = fl_role_list.getChildAt(i);
            if (view == v) {
                index = i;
                break;
            }
        }

        return index;
    }

    private void clickSwitchRole(CusRoleView v) {
        int index = getRoleViewPosition(v);
        // Child index i is role i, because updateRoleList binds each child to the list element at
        // its own index.
        RoleData roleData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentRoleListData().getRoleList().get(index);
        // Tapping the role already in use does nothing. A role that cannot be selected only shows
        // a toast.
        if (roleData.isNow()) {
            return;
        }
        if (!roleData.IsSelect()) {
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__cannot_switch), mToastBgId);
        } else {
            KGHintView hintView = new KGHintView(mActivity);
            hintView.setTitleText(R.string.kg_ui_account__switch_account)
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"));
            // A bound account gets one confirmation. An unbound one gets two steps, where the
            // second button first changes the message and replaces its own listener.
            if (KGUIAccount.getInstance().getKGUIAccountData().isBindAccount()) {
                hintView.setMessage(R.string.kg_ui_account__sure_switch_role_1)
                        .setSecondBtnText(R.string.kg_ui_account__confirm)
                        .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                        .setOnFirstBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                            }
                        })
                        .setOnSecondBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                                if (KGUIAccount.getInstance().getCallback() != null) {
                                    // The current account is read when the user confirms, so the
                                    // request carries whichever account is current at that moment.
                                    LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                                    JSONObject jsonObject = JsonUtil.put("eventCode", 1007);
                                    JSONObject json_2 = JsonUtil.put("fpid", roleData.getFpid());
                                    JsonUtil.put(json_2, "kgAccountId", lorlaBexUserData.getUid());
                                    JsonUtil.put(json_2, "kgAccountToken", lorlaBexUserData.getToken());
                                    JsonUtil.put(json_2, "kgAccountName", lorlaBexUserData.getName());
                                    JsonUtil.put(json_2, "kgAccountLevel", lorlaBexUserData.getLevel());
                                    JsonUtil.put(jsonObject, "parameters", json_2);
                                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                                }
                            }
                        })
                        .show();
            } else {
                hintView.setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__sure_switch_role_2))
                        .setSecondBtnText(R.string.kg_ui_account__sure)
                        .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                        .setOnFirstBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                            }
                        })
                        .setOnSecondBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first confirm only changes the message and the listener on
                                // the open dialog. Event 1007 is sent only on the second confirm.
                                hintView.setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__start_new_game_hint_2))
                                        .setOnSecondBtnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hintView.closeCurrentWindow();
                                                if (KGUIAccount.getInstance().getCallback() != null) {
                                                    LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                                                    JSONObject jsonObject = JsonUtil.put("eventCode", 1007);
                                                    JSONObject json_2 = JsonUtil.put("fpid", roleData.getFpid());
                                                    JsonUtil.put(json_2, "kgAccountId", lorlaBexUserData.getUid());
                                                    JsonUtil.put(json_2, "kgAccountToken", lorlaBexUserData.getToken());
                                                    JsonUtil.put(json_2, "kgAccountName", lorlaBexUserData.getName());
                                                    JsonUtil.put(json_2, "kgAccountLevel", lorlaBexUserData.getLevel());
                                                    JsonUtil.put(jsonObject, "parameters", json_2);
                                                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                                                }
                                            }
                                        })
                                        .show();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Formats the current account's name into the hint string with String.format;
     * getCurrentKGAccount must return a non-null account.
     */
    private void clickOneKeyBind() {
        String hintMessage = UIUtil.getString(mActivity, R.string.kg_ui_account__sure_one_key_bind_hint);
        LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
        KGHintView hintView = new KGHintView(mActivity);
        hintView.setTitleText(R.string.kg_ui_account__bind_kg_account)
                .setMessage(String.format(hintMessage, lorlaBexUserData.getName()))
                .setFirstBtnText(R.string.kg_ui_account__cancel)
                .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))

                .setSecondBtnText(R.string.kg_ui_account__bind)
                .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_green"))

                .setOnFirstBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintView.closeCurrentWindow();
                    }
                })
                .setOnSecondBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintView.closeCurrentWindow();

                        // The limit is checked only after the user confirms: with six or more
                        // roles, the failure dialog is shown and nothing is sent. With five roles,
                        // event 1008 goes out with the account id, token, name and level.
                        boolean oneKeyBind = KGUIAccount.getInstance().getKGUIAccountData().getCurrentRoleListData().getRoleList().size() >= 6;
                        if (oneKeyBind) {
                            CharSequence text = UIUtil.getText(mActivity, R.string.kg_ui_account__bind_failed_hint);
                            oneKeyBindFailedHint(text);
                        } else {
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                                JSONObject jsonObject = JsonUtil.put("eventCode", 1008);

                                JSONObject json_key = new JSONObject();

                                JsonUtil.put(jsonObject, "parameters", json_key);

                                JsonUtil.put(json_key, "kgAccountId", lorlaBexUserData.getUid());
                                JsonUtil.put(json_key, "kgAccountToken", lorlaBexUserData.getToken());
                                JsonUtil.put(json_key, "kgAccountName", lorlaBexUserData.getName());
                                JsonUtil.put(json_key, "kgAccountLevel", lorlaBexUserData.getLevel());
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Shown by clickOneKeyBind and by status 1102. A null or empty message falls back to the
     * default failure string, so the dialog never shows blank text.
     */
    private void oneKeyBindFailedHint(CharSequence message) {

        KGHintView hintView = new KGHintView(mActivity);
        if (TextUtils.isEmpty(message)) {
            hintView.setMessage(R.string.kg_ui_account__bind_failed_hint);
        } else {
            hintView.setMessage(message);
        }
        hintView.setTitleText(R.string.kg_ui_account__bind_failed)
                .setFirstBtnText(R.string.kg_ui_account__sure)
                .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                .setOnlyOneButton()
                .setOnFirstBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintView.closeCurrentWindow();
                    }
                })
                .show();
    }

    /**
     * Both branches end in event 1009. The bound case asks once; the unbound case needs a second
     * confirm after the message changes to the third hint.
     */
    private void clickStartNewGame() {

        KGHintView hintView = new KGHintView(mActivity);
        if (KGUIAccount.getInstance().getKGUIAccountData().isBindAccount()) {
            hintView.setTitleText(R.string.kg_ui_account__tips)
                    .setMessage(R.string.kg_ui_account__start_new_game_hint_1)
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setSecondBtnText(R.string.kg_ui_account__sure)
                    .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    })
                    .setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();

                            if (KGUIAccount.getInstance().getCallback() != null) {
                                JSONObject jsonObject = JsonUtil.put("eventCode", 1009);
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                            }
                        }
                    })
                    .show();
        } else {
            hintView.setTitleText(R.string.kg_ui_account__tips)
                    .setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__start_new_game_hint_2))
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setSecondBtnText(R.string.kg_ui_account__sure)
                    .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    })
                    .setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Changes the text and replaces the second button's listener on the
                            // same dialog, so only the next confirm sends event 1009.
                            hintView.setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__start_new_game_hint_3))
                                    .setOnSecondBtnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hintView.closeCurrentWindow();
                                            if (KGUIAccount.getInstance().getCallback() != null) {
                                                JSONObject jsonObject = JsonUtil.put("eventCode", 1009);
                                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                                            }
                                        }
                                    })
                                    .show();
                        }
                    })
                    .show();
        }
    }

    private void clickKeepLogin() {
        List<LorlaBexUserData> lorlaBexUserDataList = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList();
        // The account is captured when the box is tapped. Events 1010 and 1011 carry its id even
        // if the current account changes while the dialog is open.
        LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();

        KGHintView hintView = new KGHintView(mActivity);
        // When keep-login is on, the dialog offers to turn it off and sends 1010. When it is off,
        // five or more saved accounts give a one-button notice that sends nothing. Otherwise the
        // dialog offers to turn it on and sends 1011. For example, 4 saved accounts with
        // keep-login off lead to the third dialog.
        if (lorlaBexUserData.isKeepLogin()) {
            hintView.setTitleText(R.string.kg_ui_account__cancel_login_status)
                    .setMessage(R.string.kg_ui_account__cancel_keep_login_status_hint)
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setSecondBtnText(R.string.kg_ui_account__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    })
                    .setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                JSONObject jsonObject = JsonUtil.put("eventCode", 1010);
                                JSONObject json_2 = new JSONObject();
                                JsonUtil.put(jsonObject, "parameters", json_2);
                                JsonUtil.put(json_2, "kgAccountId", lorlaBexUserData.getUid());
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                            }
                        }
                    })
                    .show();

        } else if (lorlaBexUserDataList.size() >= 5) {
            hintView.setTitleText(R.string.kg_ui_account__tips)
                    .setMessage(R.string.kg_ui_account__keep_login_status_failed_hint)
                    .setFirstBtnText(R.string.kg_ui_account__confirm)
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    })
                    .setOnlyOneButton()
                    .show();
        } else {
            hintView.setTitleText(R.string.kg_ui_account__keep_login_status)
                    .setMessage(R.string.kg_ui_account__open_keep_login_hint)
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setSecondBtnText(R.string.kg_ui_account__open)
                    .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_green"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    })
                    .setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                JSONObject jsonObject = JsonUtil.put("eventCode", 1011);
                                JSONObject json_2 = new JSONObject();
                                JsonUtil.put(jsonObject, "parameters", json_2);
                                JsonUtil.put(json_2, "kgAccountId", lorlaBexUserData.getUid());
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                            }
                        }
                    })
                    .show();

        }
    }

    private void showLoading() {
        // Shows at most one loading window: KGWindowManager is checked for an existing
        // KGLoadingView first.
        if (KGWindowManager.getNativeWindow(KGLoadingView.class) == null) {
            KGTools.showKGView(mActivity, new KGLoadingView(mActivity));
        }
    }

    private void updateKGAccountAvatar(LorlaBexUserData current) {
        // No account, or no picture URL, shows the default drawable at once; the tag is left as it
        // was.
        if (current == null || current.getPictureUrl() == null) {
            iv_kg_avatar.setImageResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__def_kg_avatar"));
        } else {
            String url = current.getPictureUrl();
            // The tag holds the last requested URL, so an unchanged avatar is not reloaded on
            // every refresh; while a load runs the image loader keeps its request there instead.
            String url_2 = String.valueOf(iv_kg_avatar.getTag());

            if (!TextUtils.equals(url, url_2)) {
                iv_kg_avatar.setTag(url);
                ImgLoader.loadUrl(url, iv_kg_avatar, UIUtil.getDrawableId(mActivity, "kg_ui_account__def_kg_avatar"));
            }
        }
    }

    private void updateLoginAndRegisterStatus(LorlaBexUserData current) {
        // The buttons are built on the first logged-out redraw and then only toggled; any current
        // account hides them.
        if (null == current) {
            createLoginAndRegister();
            rl_login_and_register.setVisibility(VISIBLE);
        } else {
            rl_login_and_register.setVisibility(GONE);
        }
    }

    private void updateKGAccountNameAndKeepLoginStatus(LorlaBexUserData current) {
        // All name-row and keep-login widgets share one visibility. The check mark additionally
        // follows isKeepLogin.
        if (current == null) {
            rl_kg_account_and_arrow.setVisibility(GONE);
            tv_keep_login.setVisibility(GONE);
            view_keep_login.setVisibility(GONE);
            view_keep_login_yes.setVisibility(GONE);
        } else {
            rl_kg_account_and_arrow.setVisibility(VISIBLE);
            tv_keep_login.setVisibility(VISIBLE);
            view_keep_login.setVisibility(VISIBLE);
            view_keep_login_yes.setVisibility(current.isKeepLogin() ? View.VISIBLE : View.GONE);

            // Fits the name into the row's layout size less textSpace, ignoring the arrow padding
            // set on the text view.
            int w1 = rl_kg_account_and_arrow.getLayoutParams().width - textSpace;
            int h1 = rl_kg_account_and_arrow.getLayoutParams().height - textSpace;
            TvUtil.autoFitText(tv_kg_account, current.getName(), w1, h1);
        }
    }

    private void updateCurrentRoleCount(LorlaBexUserData current, CurrentRoleListData currentRoleListData) {
        if (null == current) {
            tv_role_count.setVisibility(GONE);
            tv_role_count_value.setVisibility(GONE);
        } else {
            tv_role_count.setVisibility(VISIBLE);
            tv_role_count_value.setVisibility(VISIBLE);

            // Uses a quarter of the row width and half of the strip under the row, less half of
            // textSpace. For example, 318 / 4 = 79 and (100 - 45) / 2 - 2 = 25.
            int w1 = rl_kg_account_and_arrow.getLayoutParams().width / 4;
            int h1 = ((iv_kg_avatar.getLayoutParams().height - rl_kg_account_and_arrow.getLayoutParams().height) / 2) - textSpace / 2;
            TvUtil.autoFitText(tv_role_count_value, currentRoleListData.getRoleNum(), w1, h1);
        }
    }

    private void updateLoginTipsAndOneKeyBinding(LorlaBexUserData current) {
        // Width is the tips box less its right padding and 15dp. Each tip line gets a third of the
        // box height after the bullet's vertical padding. For example, (100 - 6) / 3 = 31, using
        // integer division before the float conversion.
        int w1 = view_tips_bg.getLayoutParams().width - view_tips_bg.getPaddingRight() - UIUtil.dp2px(mActivity, 15);
        float h1 = (view_tips_bg.getLayoutParams().height - tv_tips_dot_def.getPaddingTop() - tv_tips_dot_def.getPaddingBottom()) / 3;

        Spanned spanned;
        // The status comes from getAccountStatus for the current account, which may be null. Each
        // case fits its own tip text and copies the fitted size to the first bullet. Only case 2
        // shows the bind button; any other value leaves every widget as it was.
        switch (KGUIAccount.getInstance().getKGUIAccountData().getAccountStatus(current)) {
            case 0:
                spanned = UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_0_0);
                TvUtil.autoFitHtml(tv_tips_def, spanned, w1, h1);
                tv_tips_dot_def.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());

                tv_one_key_banding.setVisibility(GONE);

                // Shows the second tip at most once per change to visible, fitting it into two
                // thirds of the box height. Its size is capped at the first tip's size, so the
                // second line never reads larger than the first.
                if (tv_tips_dot_second.getVisibility() != View.VISIBLE) {
                    int w2;
                    float h2;
                    CharSequence msg = tv_tips_dot_second.getText();
                    if (!TextUtils.isEmpty(msg)) {
                        tv_tips_second.setVisibility(View.VISIBLE);
                        tv_tips_dot_second.setVisibility(View.VISIBLE);
                        w2 = w1;
                        h2 = h1 * 2f;
                        TvUtil.moreLineAutoFitText(tv_tips_second, tv_tips_second.getText(), w2, h2);

                        if (tv_tips_second.getTextSize() > tv_tips_def.getTextSize()) {
                            tv_tips_second.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());
                            tv_tips_dot_second.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());
                        }
                    }
                }
                break;
            case 1:
                spanned = UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_1);
                TvUtil.autoFitHtml(tv_tips_def, spanned, w1, h1);
                tv_tips_dot_def.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());

                tv_one_key_banding.setVisibility(GONE);
                if (tv_tips_dot_second.getVisibility() == View.VISIBLE) {
                    tv_tips_dot_second.setVisibility(View.GONE);
                    tv_tips_second.setVisibility(View.GONE);
                }
                break;

            case 2:
                spanned = UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_2);
                TvUtil.autoFitHtml(tv_tips_def, spanned, w1, h1);
                tv_tips_dot_def.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());

                tv_one_key_banding.setVisibility(VISIBLE);
                if (tv_tips_dot_second.getVisibility() == View.VISIBLE) {
                    tv_tips_dot_second.setVisibility(View.GONE);
                    tv_tips_second.setVisibility(View.GONE);
                }
                break;
            case 3:
                spanned = UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_3);
                TvUtil.autoFitHtml(tv_tips_def, spanned, w1, h1);
                tv_tips_dot_def.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());

                tv_one_key_banding.setVisibility(GONE);
                if (tv_tips_dot_second.getVisibility() == View.VISIBLE) {
                    tv_tips_dot_second.setVisibility(View.GONE);
                    tv_tips_second.setVisibility(View.GONE);
                }
                break;
            case 4:
                spanned = UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_4);
                TvUtil.autoFitHtml(tv_tips_def, spanned, w1, h1);
                tv_tips_dot_def.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());

                tv_one_key_banding.setVisibility(GONE);

                if (tv_tips_dot_second.getVisibility() == View.VISIBLE) {
                    tv_tips_dot_second.setVisibility(View.GONE);
                    tv_tips_second.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void updateRefreshRoleButtonStatus(boolean statusRefresh) {
        // The refresh panel is shown only when the redraw is not a refresh, which
        // handleNotifyEvent produces for status 1104 alone.
        if (statusRefresh) {
            ll_refresh_roles.setVisibility(GONE);
        } else {
            ll_refresh_roles.setVisibility(View.VISIBLE);
        }
    }

    private void updateRoleListTips(boolean statusRefresh, LorlaBexUserData current, CurrentRoleListData currentRoleListData) {
        // Tips show only on a refresh. No account shows the general role-list message; an account
        // with an empty role list shows the no-roles message; any roles hide the tips. Without a
        // refresh the tips are hidden, because the refresh panel uses that area.
        if (statusRefresh) {
            int w = nsv_role_list.getLayoutParams().width;
            float h1 = UIUtil.sp2px(mActivity, 15) + tv_role_tips.getPaddingTop() + tv_role_tips.getPaddingBottom();
            if (null == current) {
                String message = UIUtil.getString(mActivity, R.string.kg_ui_account__role_list_tips);
                TvUtil.autoFitText(tv_role_tips, message, w, h1);
                ll_role_tips.setVisibility(VISIBLE);
            } else {
                if (currentRoleListData.getRoleList().isEmpty()) {
                    ll_role_tips.setVisibility(VISIBLE);
                    String message = UIUtil.getString(mActivity, R.string.kg_ui_account__no_bound_roles);
                    TvUtil.autoFitText(tv_role_tips, message, w, h1);
                } else {
                    ll_role_tips.setVisibility(GONE);
                }
            }
        } else {
            ll_role_tips.setVisibility(GONE);
        }
    }

    private void updateRoleList(List<RoleData> list) {
        int dataSize = list.size();
        int childCount = fl_role_list.getChildCount();

        // Reuses existing role views. Surplus views are removed from the end, and missing ones are
        // created at their index. For example, 5 views and 3 roles remove 2 views from index 3; 2
        // views and 5 roles reuse two and create three.
        if (dataSize == 0 && childCount > 0) {
            fl_role_list.removeAllViews();
        } else {
            if (dataSize > 0) {
                if (dataSize < childCount) {
                    fl_role_list.removeViews(dataSize, childCount - dataSize);
                }

                int panel_left_right = getResources().getDimensionPixelOffset(R.dimen.kg_ui_account__kg_role_item_margin_hor);
                int accountPanelTopSpace = getResources().getDimensionPixelOffset(R.dimen.kg_ui_account__kg_role_item_top_margin);

                // Two columns with three gaps. The width comes from fl_role_list's last layout;
                // for example, (520 - 30) / 2 = 245. Views created earlier keep the size they were
                // built with.
                int w = (fl_role_list.getWidth() - panel_left_right * 3) / 2;
                int h = mSizeAdapter.heightMatch(115);

                CusRoleView cusRoleImageView;
                for (int index = 0; index < list.size(); index++) {
                    View view_2 = fl_role_list.getChildAt(index);
                    if (view_2 == null) {
                        cusRoleImageView = createRoleView(index, w, h, panel_left_right, accountPanelTopSpace);
                    } else {
                        cusRoleImageView = (CusRoleView) view_2;
                    }
                    cusRoleImageView.updateUI(list.get(index));
                }
            }
        }
    }

    /**
     * Reads the current account and role data once and passes them to every part, so all widgets
     * reflect the same snapshot. The refresh flag only decides between the role tips and the
     * refresh panel.
     */
    private void updateAllUI(boolean statusRefresh) {
        KGUIAccountUserData kguiAccountUserData = KGUIAccount.getInstance().getKGUIAccountData();
        LorlaBexUserData lorlaBexUserData = kguiAccountUserData.getCurrentKGAccount();
        CurrentRoleListData currentRoleListData = kguiAccountUserData.getCurrentRoleListData();

        // head icon
        updateKGAccountAvatar(lorlaBexUserData);
        //login and register visibility
        updateLoginAndRegisterStatus(lorlaBexUserData);
        // kg account name
        // keep login status
        updateKGAccountNameAndKeepLoginStatus(lorlaBexUserData);

        updateCurrentRoleCount(lorlaBexUserData, currentRoleListData);

        updateLoginTipsAndOneKeyBinding(lorlaBexUserData);

        //refresh button visibility
        updateRefreshRoleButtonStatus(statusRefresh);

        //show role list tips
        updateRoleListTips(statusRefresh, lorlaBexUserData, currentRoleListData);
        //update role list
        updateRoleList(currentRoleListData.getRoleList());
    }

    @Override
    protected void onDetached() {
        // Removes this view from the shared data's observers, matching the constructor, so later
        // notifications no longer post into a detached view.
        KGUIAccount.getInstance().getKGUIAccountData().deleteObserver(this);
        KGTools.resetAndRecycle(mActivity);
    }

    /**
     * The cast assumes every notification carries a KGUIStatus. Codes 5001 and 5002 only show or
     * close the single loading window without a redraw; every other code goes to
     * handleNotifyEvent.
     */
    @Override
    public void update(Observable o, Object arg) {
        //post so that the status is handled on the UI thread
        KGUIStatus kguiStatus = (KGUIStatus) arg;
        post(new Runnable() {
            @Override
            public void run() {
                if (kguiStatus.getStatusCode() == 5001)
                    showLoading();
                else if (kguiStatus.getStatusCode() == 5002)
                    KGWindowManager.closeWindow(KGLoadingView.class);
                else
                    handleNotifyEvent(kguiStatus.getStatusCode(), kguiStatus.getStatusMessage());
            }
        });
    }

    /**
     * Every code reaches updateAllUI at the end. Only 1104 leaves the refresh flag false, which
     * shows the refresh panel. Codes 1105, 1106, 1109, 1110 and 1111 refresh after their toast,
     * and the remaining codes, listed or not, set the flag in the final else.
     */
    private void handleNotifyEvent(int origin, String errorMessage) {
        boolean statusRefresh = false;
        if (1105 == origin) {
            statusRefresh = true;
            KGWindowManager.closeWindow(KGHintView.class);
            // Both 1105 and 1106 close any open hint dialog, then toast the current keep-login
            // state read back from the data.
            if (KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount().isKeepLogin()) {
                IToast.show(mActivity, UIUtil.getHtml(mActivity, R.string.kg_ui_account__open_keep_login_status), mToastBgId);
            } else {
                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__not_open_keep_login_status), mToastBgId);
            }
        } else if (1106 == origin) {
            statusRefresh = true;
            KGWindowManager.closeWindow(KGHintView.class);
            if (KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount().isKeepLogin()) {
                IToast.show(mActivity, UIUtil.getHtml(mActivity, R.string.kg_ui_account__open_keep_login_status), mToastBgId);
            } else {
                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__not_open_keep_login_status), mToastBgId);
            }
        } else if (1111 == origin) {
            statusRefresh = true;
            KGWindowManager.closeWindow(KGHintView.class);
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__current_account_already_login), mToastBgId);
        } else if (1109 == origin) {
            statusRefresh = true;
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__open_succeed), mToastBgId);
        } else if (1110 == origin) {
            statusRefresh = true;
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__closed), mToastBgId);
        } else if (1104 == origin) {
            KGWindowManager.closeWindow(KGLoadingView.class);
        } else {

            if (1101 == origin) {
                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__bind_succeed), mToastBgId);
            } else if (1102 == origin) {
                KGWindowManager.closeWindow(KGLoadingView.class);
                // Passes the status message to the failure dialog, which falls back to its default
                // text when the message is empty.
                oneKeyBindFailedHint(errorMessage);
            } else if (1103 == origin) {
                KGWindowManager.closeWindow(KGLoadingView.class);

                KGHintView hintView = new KGHintView(mActivity);
                hintView.setTitleText(R.string.kg_ui_account__switch_role_failed)
                        .setMessage(errorMessage)
                        .setOnlyOneButton()
                        .setFirstBtnText(R.string.kg_ui_account__confirm)
                        .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                        .setOnFirstBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                            }
                        })
                        .show();
            } else if (1107 == origin) {
                KGWindowManager.closeWindow(KGLoadingView.class);
                // The toast names the account that is current after the switch, formatted into the
                // switch_account_to string.
                LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                String message = UIUtil.getString(mActivity, R.string.kg_ui_account__switch_account_to);
                IToast.show(mActivity, String.format(message, lorlaBexUserData.getName()), mToastBgId);
            } else if (1108 == origin) {
                KGWindowManager.closeWindow(KGLoadingView.class);
                KGHintView hintView = new KGHintView(mActivity);
                hintView.setTitleText(R.string.kg_ui_account__tips)
                        .setMessage(R.string.kg_ui_account__login_invalid_and_hide_account)
                        .setHideCloseButton()
                        .setFirstBtnText(R.string.kg_ui_account__cancel)
                        .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                        .setSecondBtnText(R.string.kg_ui_account__login)
                        .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_green"))
                        .setOnFirstBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                                // Before asking the callback to drop the account, the toast tells
                                // the user whether another saved account remains (more than one in
                                // the list) or whether a new login is needed.
                                if (KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList().size() > 1) {
                                    IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__current_account_invalid_and_switch_to_recently_login), mToastBgId);
                                } else {
                                    IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__current_account_invalid_and_please_login_again), mToastBgId);
                                }
                                if (KGUIAccount.getInstance().getCallback() != null) {
                                    LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                                    JSONObject jsonObject = JsonUtil.put("eventCode", 1005);
                                    JsonUtil.put(jsonObject, "parameters", JsonUtil.put("kgAccountId", lorlaBexUserData.getUid()));
                                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                                }
                            }
                        })
                        .setOnSecondBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (KGUIAccount.getInstance().getCallback() != null) {
                                    LorlaBexUserData lorlaBexUserData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                                    JSONObject jsonObject = JsonUtil.put("eventCode", 1001);
                                    // The login request carries the current account's name in its
                                    // parameters, unlike the login button, which sends event 1001
                                    // with no parameters.
                                    JsonUtil.put(jsonObject, "parameters", JsonUtil.put("kgAccountName", lorlaBexUserData.getName()));
                                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                                }
                            }
                        })
                        .show();
            } else if (3101 == origin) {
                KGWindowManager.closeWindow(KGLoadingView.class);
                // The error message is shown both as a toast and in a one-button dialog.
                IToast.show(mActivity, errorMessage, mToastBgId);
                KGHintView hintView = new KGHintView(mActivity);
                hintView.setTitleText(R.string.kg_ui_account__switch_account_failed)
                        .setMessage(errorMessage)
                        .setOnlyOneButton()
                        .setFirstBtnText(R.string.kg_ui_account__confirm)
                        .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                        .setOnFirstBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                            }
                        })
                        .show();
            } else if (2101 == origin) {
                KGWindowManager.closeWindow(KGLoadingView.class);
                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__bind_succeed), mToastBgId);

                // After a bind or unbind succeeds, an open KGBindAccountView is told to refresh
                // its bind state. When none is open, only the toast appears.
                KGBindAccountView kgBindAccountView = KGWindowManager.getNativeWindow(KGBindAccountView.class);
                if (kgBindAccountView != null) {
                    kgBindAccountView.updateAccountBindStatus();
                }
            } else if (2102 == origin) {
                KGWindowManager.closeWindow(KGLoadingView.class);
                KGHintView hintView = new KGHintView(mActivity);
                hintView.setTitleText(R.string.kg_ui_account__bind_failed)
                        .setMessage(errorMessage)
                        .setFirstBtnText(R.string.kg_ui_account__confirm)
                        .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                        .setOnlyOneButton()
                        .setOnFirstBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                            }
                        })
                        .show();
            } else if (2103 == origin) {
                KGWindowManager.closeWindow(KGLoadingView.class);
                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__unbind_succeed), mToastBgId);

                KGBindAccountView kgBindAccountView = KGWindowManager.getNativeWindow(KGBindAccountView.class);
                if (kgBindAccountView != null) {
                    kgBindAccountView.updateAccountBindStatus();
                }
            } else if (2104 == origin) {
                KGWindowManager.closeWindow(KGLoadingView.class);
                KGHintView hintView = new KGHintView(mActivity);
                hintView.setTitleText(R.string.kg_ui_account__unbind_failed)
                        .setMessage(errorMessage)
                        .setFirstBtnText(R.string.kg_ui_account__confirm)
                        .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                        .setOnlyOneButton()
                        .setOnFirstBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                            }
                        })
                        .show();
            }

            // Set after any code in this branch, including codes not listed above, so they all
            // redraw as a refresh.
            statusRefresh = true;
        }
        updateAllUI(statusRefresh);
    }
}
