/*
 * Builds an account-switch screen in code: a toolbar, a scrolling column of rounded cards for past
 * logins, and an "add new account" card. At first only the first two histories get cards. When
 * there are more, a MORE row below the scroll view reveals the rest and moves the add card from
 * the bottom of this layout into the column. Card taps, delete icons, the add card and the toolbar
 * close button are passed to the OnViewListener set through setOnViewListener. Deleting also
 * removes the card and its entry from the histories list that init and deleteAccount share.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

public class QuickLoginView extends RelativeLayout {
    /**
     * Every size and margin in this view goes through this adapter's realSize or realSizeF rather
     * than being used as a raw pixel count.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    private OnViewListener onViewListener;
    private LinearLayout llCell;
    private LinearLayout llLine;
    /**
     * Holds the same list object that the constructor passes to init, not a copy, so removals made
     * by deleteAccount are also seen by the MORE handler, which iterates that list.
     */
    private List<LoginHistory> histories;

    /**
     * init runs before any listener can be set; the click lambdas read onViewListener when
     * clicked, so a listener set later is still used.
     */
    public QuickLoginView(Context context, List<LoginHistory> list) {
        super(context);
        histories = list;
        init(context, list);
    }

    public void init(Context context, List<LoginHistory> list) {
        this.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__switch_account"), funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // Only forwards the close; with no listener set, the tap does nothing.
        toolbarView.setOnClosedListener(view -> {
            if (onViewListener != null) {
                onViewListener.onToolbarClosed();
            }
        });
        addView(toolbarView);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Places the scroll view directly under the toolbar; later rules refer to the scroll
        // view's generated id.
        layoutParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        llCell = new LinearLayout(getContext());
        llCell.setId(FunResUtil.generateViewId());
        llCell.setOrientation(LinearLayout.VERTICAL);
        llCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llCell.setPadding(funSizeAdapter.realSize(40), 0, funSizeAdapter.realSize(40), 0);
        scrollView.addView(llCell);
        addView(scrollView, layoutParams);
        // Created up front so the MORE click lambda can capture it and move it into the column
        // later.
        final View newAccount = createNewAccount();
        // Only indexes 0 and 1 get cards here; for five histories, cards exist for entries 0 and 1
        // only.
        for (int i = 0; i < list.size(); i++) {
            if (i < 2) {
                llCell.addView(createCell(list.get(i)));
            }
        }
        // With more than two histories the MORE row is built and the add card is pinned to the
        // bottom; otherwise every history is already shown and the add card simply ends the
        // column.
        if (list.size() > 2) {
            // llLine is only assigned on this branch; with two or fewer histories it stays null.
            llLine = new LinearLayout(context);
            llLine.setId(FunResUtil.generateViewId());
            llLine.setGravity(Gravity.CENTER_VERTICAL);
            llLine.setPadding(0, funSizeAdapter.realSize(20), 0, 0);
            RelativeLayout.LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The row sits below the scroll view as a sibling in this RelativeLayout, not inside
            // the scrolling column.
            layoutParams2.addRule(RelativeLayout.BELOW, scrollView.getId());
            layoutParams2.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
            addView(llLine, layoutParams2);
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            // Both dividers have weight 1, so they split the leftover width equally and keep the
            // MORE text and arrow centred between them.
            dividerParams.weight = 1;
            dividerParams.setMarginEnd(funSizeAdapter.realSize(34));
            llLine.addView(divider, dividerParams);
            TextView textView = new TextView(context);
            textView.setText("MORE");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setTextColor(Color.parseColor("#FF666666"));
            llLine.addView(textView);
            ImageView arrow = new ImageView(getContext());
            LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(18), funSizeAdapter.realSize(18));
            imgLayoutParams.setMarginStart(funSizeAdapter.realSize(18));
            ImgLoader.load("android_asset://fp_res/fp__quick_login_down.png").into((arrow));
            llLine.addView(arrow, imgLayoutParams);
            View divider2 = new View(context);
            divider2.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
            LinearLayout.LayoutParams dividerParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1));
            dividerParams2.weight = 1;
            dividerParams2.setMarginStart(funSizeAdapter.realSize(34));
            llLine.addView(divider2, dividerParams2);
            // Expanding hides the row and appends the remaining histories. The add card must be
            // removed from this RelativeLayout first because a view with a parent cannot be added
            // to llCell. For five histories this appends cards for entries 2, 3 and 4, then
            // re-adds the add card last with the same margins as the short-list branch.
            llLine.setOnClickListener(view -> {
                try {
                    llLine.setVisibility(GONE);
                    removeView(newAccount);
                    // Iterates the shared list at click time, so entries already deleted are not
                    // shown.
                    for (int i1 = 2; i1 < list.size(); i1++) {
                        llCell.addView(createCell(list.get(i1)));
                    }
                    LinearLayout.LayoutParams newAccountLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(140));
                    newAccountLayoutParams.topMargin = funSizeAdapter.realSize(20);
                    newAccountLayoutParams.bottomMargin = funSizeAdapter.realSize(30);
                    llCell.addView(newAccount, newAccountLayoutParams);
                } catch (Throwable e) {
                    // Any failure while rebuilding the column is only logged, leaving whatever was
                    // added so far.
                    FunLog.d(e.getMessage());
                }
            });
            // Before expansion the add card stays at the bottom of this layout, with side margins
            // that match llCell's padding.
            RelativeLayout.LayoutParams newAccountLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(140));
            newAccountLayoutParams.setMargins(funSizeAdapter.realSize(40), funSizeAdapter.realSize(25), funSizeAdapter.realSize(40), funSizeAdapter.realSize(30));
            newAccountLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            newAccount.setLayoutParams(newAccountLayoutParams);
            addView(newAccount);
        } else {
            LinearLayout.LayoutParams newAccountLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(140));
            newAccountLayoutParams.topMargin = funSizeAdapter.realSize(20);
            newAccountLayoutParams.bottomMargin = funSizeAdapter.realSize(30);
            llCell.addView(newAccount, newAccountLayoutParams);
        }
    }

    private View createCell(LoginHistory loginHistory) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(funSizeAdapter.realSize(20));
        background.setColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout rlCell = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(140));
        rlParams.setMargins(0, funSizeAdapter.realSize(20), 0, 0);
        rlCell.setLayoutParams(rlParams);
        rlCell.setBackground(background);
        ImageView ivCellIcon = new ImageView(getContext());
        ivCellIcon.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams ivCellIconParams = new LayoutParams(funSizeAdapter.realSize(100), funSizeAdapter.realSize(100));
        ivCellIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivCellIconParams.setMarginStart(funSizeAdapter.realSize(38));
        String cellIcon = "";
        // Picks a bundled icon from the numeric login type. Any other type leaves cellIcon as the
        // initial empty string, and it is still passed to ImgLoader.
        switch (loginHistory.type) {
            case 13:
                cellIcon = "android_asset://fp_res/fp__login_type_google.png";
                break;
            case 10:
                cellIcon = "android_asset://fp_res/fp__login_type_facebook.png";
                break;
            case 16:
                cellIcon = "android_asset://fp_res/fp__login_type_tw.png";
                break;
            case 114:
                cellIcon = "android_asset://fp_res/fp__login_type_pwd.png";
                break;
            case 101:
                cellIcon = "android_asset://fp_res/fp__login_type_phone.png";
                break;
            case 102:
                cellIcon = "android_asset://fp_res/fp__login_type_email.png";
                break;
            default:
                break;
        }
        ImgLoader.load(cellIcon).into((ivCellIcon));
        rlCell.addView(ivCellIcon, ivCellIconParams);
        TextView tvTitle = new TextView(getContext());
        tvTitle.setId(FunResUtil.generateViewId());
        tvTitle.setTextColor(Color.parseColor("#FF001111"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tvTitle.setText(loginHistory.name);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The name sits just after the icon, level with its top edge. The time below is anchored
        // to the name's id, which is why both views get generated ids.
        titleLayoutParams.addRule(RelativeLayout.END_OF, ivCellIcon.getId());
        titleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, ivCellIcon.getId());
        titleLayoutParams.setMarginStart(funSizeAdapter.realSize(25));
        rlCell.addView(tvTitle, titleLayoutParams);
        TextView tvTime = new TextView(getContext());
        tvTime.setTextColor(Color.parseColor("#FF999999"));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvTime.setText(loginHistory.formatTime());
        RelativeLayout.LayoutParams timeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeLayoutParams.addRule(RelativeLayout.BELOW, tvTitle.getId());
        timeLayoutParams.addRule(RelativeLayout.ALIGN_START, tvTitle.getId());
        timeLayoutParams.topMargin = funSizeAdapter.realSize(22);
        rlCell.addView(tvTime, timeLayoutParams);
        ImageView ivDel = new ImageView(getContext());
        // The delete icon is vertically centred at the end edge of the card, independent of the
        // text views.
        final RelativeLayout.LayoutParams ivDelparams = new LayoutParams(funSizeAdapter.realSize(41), funSizeAdapter.realSize(41));
        ivDelparams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivDelparams.addRule(RelativeLayout.ALIGN_PARENT_END);
        ivDelparams.setMarginEnd(funSizeAdapter.realSize(30));
        ImgLoader.load("android_asset://fp_res/fp__close.png").into((ivDel));
        rlCell.addView(ivDel, ivDelparams);
        // The listener gets the uid first, then the card and the list entry are removed locally,
        // so the listener still sees the entry while it handles the call.
        ivDel.setOnClickListener(view -> {
            if (onViewListener != null) {
                onViewListener.deleteAccount(loginHistory.fpUid);
            }
            deleteAccount(rlCell, loginHistory);
        });
        rlCell.setOnClickListener(view -> {
            // Taps that FPClickUtils reports as too fast are dropped, so a repeated tap is not
            // reported as a second selection.
            if (FPClickUtils.isFastClick()) {
                return;
            }
            if (onViewListener != null) {
                onViewListener.onSelectLogin(loginHistory);
            }
        });
        rlCell.setTag(loginHistory.fpUid);
        // Shrinks the card to 95% for 200 ms while pressed; the click listener above still fires
        // because the touch listener does not consume events.
        addClickScale(rlCell, 0.95f, 200);
        return rlCell;
    }

    /**
     * 删除历史账号
     */
    private void deleteAccount(View cellView, LoginHistory loginHistory) {
        try {
            // Removes the tapped card; removeView matches the view itself, so position in the
            // column does not matter.
            if (llCell != null && cellView != null) {
                llCell.removeView(cellView);
            }
            // Removes the entry from the shared list. The same instance the card was built from is
            // passed in, so it matches.
            histories.remove(loginHistory);
            // While collapsed, the column holds cards for entries 0 and 1, so after a removal the
            // new entry 1 is inserted at slot 1. Example: A,B,C,D shows A,B; deleting A leaves
            // B,C,D and the column B, then C is added, giving B,C.
            if (llLine.getVisibility() == VISIBLE && histories.size() > 1) {
                llCell.addView(createCell(histories.get(1)), 1);
            }
            // Once fewer than three histories remain, every one already has a card, so the MORE
            // row is hidden. Continuing the example, deleting B from B,C,D leaves C,D and hides
            // it.
            if (histories.size() < 3 && llLine != null && llLine.getVisibility() == VISIBLE) {
                llLine.setVisibility(GONE);
            }
        } catch (Throwable e) {
            // Failures are printed and the method stops, so the column and list can be left partly
            // updated.
            e.printStackTrace();
        }
    }


    /**
     * Builds a horizontal, centred row with an icon and a label; the label size is in raw pixels
     * from realSizeF, while the history cards use dp sizes.
     */
    private View createNewAccount() {

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(funSizeAdapter.realSize(20));
        background.setColor(Color.parseColor("#FFFFFFFF"));
        LinearLayout rlNewAccount = new LinearLayout(getContext());
        rlNewAccount.setBackground(background);
        rlNewAccount.setOrientation(LinearLayout.HORIZONTAL);
        rlNewAccount.setGravity(Gravity.CENTER);
        ImageView ivCellIcon = new ImageView(getContext());
        ivCellIcon.setId(FunResUtil.generateViewId());
        LinearLayout.LayoutParams ivCellIconParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
        ImgLoader.load("android_asset://fp_res/fp__id.png").into((ivCellIcon));
        rlNewAccount.addView(ivCellIcon, ivCellIconParams);
        TextView tvTitle = new TextView(getContext());
        tvTitle.setId(FunResUtil.generateViewId());
        tvTitle.setTextColor(Color.parseColor("#FF001111"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(34));
        tvTitle.setText(FunResUtil.getString("fp_account_ui__add_new_account"));

        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.setMarginStart(funSizeAdapter.realSize(20));
        rlNewAccount.addView(tvTitle, titleLayoutParams);

        // The scale effect comes from a touch listener, so it does not replace the click listener
        // set next.
        addClickScale(rlNewAccount, 0.95f, 200);
        // Creating a new account is left entirely to the listener; this view changes nothing
        // itself.
        rlNewAccount.setOnClickListener(view -> {
            if (onViewListener != null) {
                onViewListener.onNewAccount();
            }
        });
        return rlNewAccount;
    }


    /**
     * Presses a view to the given scale and restores it to 1.0 on release. ACTION_CANCEL also
     * restores it, which covers a scroll view taking over a drag mid-press.
     */
    private void addClickScale(View view, final float scale, final long duration) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(duration).start();
                    break;
                default:
                    break;
            }
            // Returning false lets the view's own touch handling continue, so its OnClickListener
            // still fires.
            return false;
        });
    }

    /**
     * Replaces any earlier listener; null turns off all callbacks, since every call site checks
     * for null.
     */
    public void setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
    }

    /**
     * Also receives onToolbarClosed through OnToolbarListener when the toolbar's close is tapped.
     */
    public interface OnViewListener extends OnToolbarListener {
        /**
         * Called with the tapped card's history once the fast-click filter has let the tap
         * through.
         */
        void onSelectLogin(LoginHistory history);

        /**
         * Called before the card and its list entry are removed from this view.
         */
        void deleteAccount(long fpUid);

        /**
         * Called when the add-new-account card is tapped, whether it is pinned to the bottom or at
         * the end of the column.
         */
        void onNewAccount();
    }

}
