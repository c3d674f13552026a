/*
 * Shows a full-screen congratulation overlay for privileges that were just unlocked, one batch at
 * a time. Callers pass lists of privilege type numbers to addUnlockData. A batch is shown at once
 * when nothing is queued and the overlay is hidden; otherwise it waits in a FIFO queue. The
 * overlay is inflated on the first batch and added to the root container, and its ViewHolder looks
 * each type up in the privilege data cached by LiveViewModel. Pressing the commit button hides the
 * overlay and calls onAnimationEnd, which pulls queued batches until one can be shown.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PrivilegeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PrivilegeDialogView {
    private final Context context;
    private ViewGroup root;
    /**
     * Batches waiting to be shown, oldest first. A batch lands here when another is on screen,
     * when earlier ones are still waiting, or when showing it failed.
     */
    private final LinkedList<ArrayList<Integer>> unlockList = new LinkedList<>();
    /**
     * Created on the first addView call and reused for every later batch, so the layout is
     * inflated and added to root only once.
     */
    private ViewHolder viewHolder;


    public PrivilegeDialogView(Context context, ViewGroup root) {
        this.context = context;
        this.root = root;
    }

    /**
     * The queue-empty check keeps order, so a new batch never jumps ahead of waiting ones. If the
     * overlay is free but showData returns false, for example because the privilege cache is not
     * loaded yet, the batch is queued instead of being lost.
     */
    public void addUnlockData(ArrayList<Integer> unlockData) {
        if (unlockList.isEmpty() && (viewHolder == null || viewHolder.item.getVisibility() == View.GONE) && addView(unlockData)) {
            return;
        }
        unlockList.add(unlockData);
    }

    private boolean addView(ArrayList<Integer> unlockData) {

        // The overlay starts GONE and only becomes visible inside showData, so a failed first
        // attempt leaves nothing on screen.
        if (viewHolder == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.gss_res_privilege_dialog_view, null);
            view.setVisibility(View.GONE);
            root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewHolder = new ViewHolder(view);
            // The overlay is hidden before onAnimationEnd runs because onAnimationEnd only shows
            // the next batch while the overlay is GONE.
            viewHolder.commitBtn.setOnClickListener((v -> {
                viewHolder.item.setVisibility(View.GONE);
                onAnimationEnd();
            }));
        }
        // Returns true only when the batch was actually put on screen.
        return viewHolder.showData(unlockData);
    }

    /**
     * Takes the oldest queued batch and tries to show it. A batch that cannot be shown is dropped
     * and the next one is tried by recursion. Each call polls one entry, so the depth is bounded
     * by the queue length. Nothing is shown while the overlay is visible or before the first
     * addView.
     */
    public void onAnimationEnd() {
        ArrayList<Integer> data = unlockList.pollFirst();
        if (data != null && viewHolder != null && viewHolder.item.getVisibility() == View.GONE) {
            if (!addView(data)) {
                onAnimationEnd();
            }
        }
    }

    public static class ViewHolder {
        private View item;
        private final TextView privilegeName;
        private final ImageView privilegeHeardImageView;
        private final ImageView contextIconView;
        private final TextView privilegeContentText;
        private final TextView commitBtn;
        private final LinearLayout privilegeList;
        private final ViewAnimator viewAnimator;
        /**
         * One shared infinite spin from 0 to 360 degrees about the view's centre, at constant
         * speed, 8000 ms per turn, restarting after each turn.
         */
        private final RotateAnimation rotateAnimation;
        private View privilegeAnimation;

        public ViewHolder(View item) {
            this.item = item;
            privilegeHeardImageView = item.findViewById(R.id.iv_privilege_icon);
            TextView unlockPrivilegeText = item.findViewById(R.id.tv_unlock_privilege_text);
            privilegeName = item.findViewById(R.id.tv_privilege_name_text);
            contextIconView = item.findViewById(R.id.iv_privilege_context_icon);
            privilegeContentText = item.findViewById(R.id.iv_privilege_context_text);
            unlockPrivilegeText.setText(LanguageUtils.getInstance().getString("gss_res_congratulations_upgrade_string"));
            commitBtn = item.findViewById(R.id.tv_commit_bt);
            commitBtn.setText(LanguageUtils.getInstance().getString("gss_res_btn_privilege_submit_context"));
            // The commit button gets a borderless fill, while the list background gets the same
            // shape with a 1-pixel border.
            GradientDrawable bg_bc = getBubbleBg(item.getContext(), 0, ContextCompat.getColor(item.getContext(), R.color.gss_rescolor_222222));
            commitBtn.setBackground(bg_bc);
            bg_bc = getBubbleBg(item.getContext(), 1, ColorUtils.parseColor("#80100801"));
            item.findViewById(R.id.fl_privilege_list_bg_layout).setBackground(bg_bc);
            privilegeList = item.findViewById(R.id.ll_privilege_list_layout);
            viewAnimator = item.findViewById(R.id.view_animation_content_layout);
            privilegeAnimation = item.findViewById(R.id.view_privilege_animation);
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(8000);
            rotateAnimation.setInterpolator((new LinearInterpolator()));
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }

        /**
         * Looks up each requested type in the cached privilege list and renders one of two
         * layouts. It returns false without changing visibility whenever the batch cannot be shown
         * completely.
         */
        public boolean showData(ArrayList<Integer> unlockData) {
            LiveViewModel liveViewModel = RequestUtils.getLiveViewModel();
            MutableLiveData<BaseModel<PrivilegeBean>> data = liveViewModel.getPrivilegeDataCache();
            // A missing or failed cache triggers a refresh request, and the caller keeps the batch
            // queued. An empty privilege list returns false without a refresh.
            if (data == null || data.getValue() == null) {
                liveViewModel.updatePrivilegeData(item.getContext());
                return false;
            }
            BaseModel<PrivilegeBean> baseModel = data.getValue();
            if (!baseModel.isSuccess()) {
                liveViewModel.updatePrivilegeData(item.getContext());
                return false;
            }
            PrivilegeBean privilegeBean = baseModel.getData();
            if (privilegeBean == null || privilegeBean.getPrivileges() == null || privilegeBean.getPrivileges().size() == 0) {
                return false;
            }
            ArrayList<PrivilegeBean.PrivilegeInfoBean> privilegeInfoBeans = new ArrayList<>();
            List<PrivilegeBean.PrivilegeInfoBean> privileges = privilegeBean.getPrivileges();
            // Each type takes the first privilege with the same type. Null entries are skipped but
            // still count in unlockData.size() below.
            for (Integer privilegeType : unlockData) {
                if (privilegeType == null) continue;
                for (PrivilegeBean.PrivilegeInfoBean privilege : privileges) {
                    if (privilege.getPrivilegeType() == privilegeType) {
                        privilegeInfoBeans.add(privilege);
                        break;
                    }
                }
            }
            // Any unknown type makes the batch incomplete. For example, unlockData [3, 5] with
            // only type 3 in the cache gives 1 match against 2 requested, so the cache is
            // refreshed and false is returned.
            if (privilegeInfoBeans.size() == 0 || privilegeInfoBeans.size() < unlockData.size()) {
                liveViewModel.updatePrivilegeData(item.getContext());
                return false;
            }
            item.setVisibility(View.VISIBLE);
            // A single privilege gets the large layout (ViewAnimator child 0) with the spinning
            // halo, header icon, name, preview image and description. Two or more get the
            // horizontal list in child 1.
            if (privilegeInfoBeans.size() == 1) {
                privilegeAnimation.setVisibility(View.VISIBLE);
                privilegeAnimation.startAnimation(rotateAnimation);
                privilegeHeardImageView.setVisibility(View.VISIBLE);
                privilegeName.setVisibility(View.VISIBLE);
                viewAnimator.setDisplayedChild(0);
                PrivilegeBean.PrivilegeInfoBean info = privilegeInfoBeans.get(0);
                Glide.with(item).load(info.getIconOwned()).into(privilegeHeardImageView);
                Glide.with(item).load(info.getPreviewImg()).into(contextIconView);
                privilegeName.setText(info.getPrivilegeName());
                privilegeContentText.setText(info.getDescription());
            } else {
                // The single-item views are hidden and the name is cleared so an earlier
                // single-privilege batch does not show through. The list is emptied before
                // rebuilding so items never pile up across batches.
                privilegeAnimation.clearAnimation();
                privilegeAnimation.setVisibility(View.GONE);
                privilegeHeardImageView.setVisibility(View.GONE);
                privilegeName.setVisibility(View.GONE);
                privilegeName.setText("");
                viewAnimator.setDisplayedChild(1);
                privilegeList.clearAnimation();
                privilegeList.removeAllViews();
                // Each list item is 44dp wide and fills the list height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dp2px(item.getContext(), 44), ViewGroup.LayoutParams.MATCH_PARENT);
                int index = 0;
                for (PrivilegeBean.PrivilegeInfoBean infoBean : privilegeInfoBeans) {
                    if (index == 0) {
                        layoutParams.leftMargin = Utils.dp2px(item.getContext(), 10);
                    } else {
                        layoutParams.leftMargin = 0;
                    }
                    index++;
                    View itemLayout = getItemLayout(item.getContext(), infoBean.getPrivilegeName(), infoBean.getIconOwned(), rotateAnimation);
                    privilegeList.addView(itemLayout, layoutParams);
                }

            }
            return true;
        }

        /**
         * Builds a rectangle with 1dp corners (eight radii, an x and a y for each corner) and a
         * black border. strokeSize_dp goes to setStroke unchanged, and setStroke takes pixels, so
         * 0 means no border and 1 means a 1-pixel border.
         */
        private GradientDrawable getBubbleBg(Context context, int strokeSize_dp, int bg_color) {
            int radius = Utils.dp2px(context, 1);
            GradientDrawable bg_bc = new GradientDrawable();
            bg_bc.setColor(bg_color);
            bg_bc.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            bg_bc.setStroke(strokeSize_dp, ContextCompat.getColor(context, R.color.gss_rescolor_FF000000));
            return bg_bc;
        }

        /**
         * Inflates one list entry with its icon and name. Its halo view gets the shared
         * rotateAnimation through setAnimation, so every entry and the single-item halo use the
         * same animation object.
         */
        private View getItemLayout(Context context, String name, String url, Animation rotateAnimation) {
            View view = LayoutInflater.from(context).inflate(R.layout.gss_res_privilege_item_layout, null);
            ImageView imageView = view.findViewById(R.id.iv_icon_view);
            TextView textView = view.findViewById(R.id.tv_name_text);
            View animationLine = view.findViewById(R.id.view_privilege_animation);
            animationLine.setAnimation(rotateAnimation);
            Glide.with(context).load(url).into(imageView);
            textView.setText(name);
            return view;
        }
    }

}
