/*
 * Shows a bottom sheet listing share-target activities in a grid, and launches the one the user
 * taps. A caller builds the view, passes the title, content, image file and targets to
 * setShareData, and may call setPhotoPreferred. It then hands the view to showShareView, which
 * slides it up from the bottom of the Activity's content view. A tap on an item builds an intent
 * through ShareUtil according to the target's package, starts it, slides the sheet away and passes
 * the channel name to the closed listener. A tap outside the grid closes the sheet without
 * sharing.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.cms.R;
import com.lorlabex.cms.utils.ShareUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The view listens for its own grid's item clicks.
 */
public class KGShareView extends KGViewGroup implements AdapterView.OnItemClickListener {

    /**
     * Share targets shown by the grid. The adapter reads this list directly, so it must be filled
     * before the grid lays out.
     */
    private List<ActivityInfo> mData = new ArrayList<>();
    /**
     * Told the chosen channel, or null, after an item tap; never called when the sheet is closed
     * by a tap outside the grid.
     */
    private OnKGViewClosedListener mClosedViewListener;

    private String shareTitle;
    private String shareContent;
    private File shareFile;
    /**
     * One-way switch: once set, the targets that have a text-only form send the image too; it
     * cannot be cleared.
     */
    private boolean isPhotoPreferred;

    /**
     * Adds the sheet only if the window manager has no KGShareView window open, so a second call
     * just logs a warning.
     */
    public static void showShareView(Activity context, final KGShareView shareView) {
        if (null == KGWindowManager.getNativeWindow(KGShareView.class)) {
            final ViewGroup content = KGTools.getActivityContentView(context);
            // Posted so the content view has been measured; its height is the start offset of the
            // slide-up animation.
            content.post(new Runnable() {
                @Override
                public void run() {
                    Animation animation = new TranslateAnimation(0, 0, content.getHeight(), 0);
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(false);
                    shareView.startAnimation(animation);
                    content.addView(shareView, new FrameLayout.LayoutParams(-1, -1));
                    KGLog.d("[sdk-log-cms]", "[KGShareView | showShareView] ==> create share window succeed");
                }
            });
        } else {
            KGLog.w("[sdk-log-cms]", "[KGShareView | showShareView] ==> already created share window, do not create again");
        }
    }

    /**
     * The panel width leaves 30dp of padding plus 2dp of slack around whole 110dp cells. For
     * example, a 540px screen at density 1 gives 486 - 30 = 456px of room. Five cells (550) do not
     * fit, four (440) do, so the panel is 110*4 + 30 + 2 = 472px wide.
     */
    public KGShareView(Activity context) {
        super(context);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.TRANSPARENT);
        int panelWidth = (int) (UIUtil.scWidth() * 0.9D);
        int cornerW = UIUtil.dp2px(context, 110);
        int leftRightPadding = UIUtil.dp2px(context, 30);
        int panelCornerW = panelWidth - leftRightPadding;
        // ROWCOUNT is used as the most columns allowed, not a row count.
        final int ROWCOUNT = 5;
        int columnCount = columnCount(cornerW, panelCornerW, ROWCOUNT);
        int panelW = cornerW * columnCount + leftRightPadding+ UIUtil.dp2px(context, 2);

        LinearLayout panel = new LinearLayout(context);
        panel.setBackgroundColor(Color.WHITE);
        panel.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams panelLp = new RelativeLayout.LayoutParams(panelW, RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelLp.topMargin = UIUtil.dp2px(context, 50);
        addView(panel, panelLp);

        final int space = UIUtil.dp2px(context, 15);
        final int spaceVertical = UIUtil.dp2px(context, 20);
        GridView gridView = new GridView(context);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setClipToPadding(false);
        gridView.setColumnWidth(UIUtil.dp2px(context, 120));
        gridView.setHorizontalFadingEdgeEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setPadding(space, spaceVertical, space, spaceVertical);
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gridView.setNumColumns(columnCount);
        // This later call with cornerW replaces the 120dp column width set above, so the columns
        // match the 110dp cells used in the panel width.
        gridView.setColumnWidth(cornerW);
        panel.addView(gridView, new LinearLayout.LayoutParams(-1, -1));

        // The adapter reads mData at display time; getItemId is just the position.
        gridView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public Object getItem(int i) {
                return mData.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                Holder holder;

                // New cells get a 110dp square layout with a 50dp icon over a two-line label. The
                // views are kept in a Holder tag, so recycled cells only rebind.
                if (null == convertView) {
                    LinearLayout itemLayout = new LinearLayout(context);
                    convertView = itemLayout;
                    itemLayout.setOrientation(LinearLayout.VERTICAL);
                    itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    int cornerW = UIUtil.dp2px(context, 110);

                    itemLayout.setLayoutParams(new AbsListView.LayoutParams(cornerW, cornerW));
                    int imgSize = UIUtil.dp2px(context, 50);
                    int iconPadding = UIUtil.dp2px(context, 10);
                    ImageView iv_icon = new ImageView(context);
                    iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(imgSize, imgSize);
                    ivLp.bottomMargin = iconPadding;
                    ivLp.topMargin = iconPadding;
                    itemLayout.addView(iv_icon, ivLp);

                    TextView iconName = new TextView(context);
                    iconName.setLines(2);
                    iconName.setTextColor(0xff666666);
                    iconName.setTextSize(10);
                    iconName.setGravity(Gravity.CENTER_HORIZONTAL);
                    itemLayout.addView(iconName, new LinearLayout.LayoutParams(-1, -1));

                    holder = new Holder(iv_icon, iconName);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                PackageManager pm = context.getPackageManager();
                ActivityInfo activityInfo = mData.get(position);
                holder.iv_app_icon.setImageDrawable(activityInfo.loadIcon(pm));
                // Two activity names of one target get fixed string resources for their labels;
                // every other activity uses the label the PackageManager loads.
                if ("com.tencent.mm.ui.tools.ShareImgUI".equals(activityInfo.name)) {
                    holder.tv_app_label.setText(R.string.kg_cms__wechat);

                } else if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(activityInfo.name)) {
                    holder.tv_app_label.setText(R.string.kg_cms__wechat_moments);
                } else {
                    holder.tv_app_label.setText(activityInfo.loadLabel(pm));
                }
                return convertView;
            }
        });
        gridView.setOnItemClickListener(this);
        // Clicks the grid items do not consume land on this full-screen view and close the sheet.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    /**
     * Counts how many cells of width x fit in width y, counting down from max. With x=110 and
     * y=456: 550 > 456, then 440 <= 456, so the result is 4. It reaches 0 when not even one cell
     * fits a non-negative y.
     */
    private int columnCount(int x, int y, int max) {
        return x * max <= y ? max : columnCount(x, y, max - 1);
    }
    /**
     * Keeps a recycled grid cell's icon and label so getView need not search its children.
     */
    class Holder {
        ImageView iv_app_icon;
        TextView tv_app_label;

        Holder(ImageView iv_app_icon, TextView tv_app_label) {
            this.iv_app_icon = iv_app_icon;
            this.tv_app_label = tv_app_label;
        }
    }

    /**
     * ShareView被关闭时的监听事件
     */
    public void setOnKGViewClosedListener(OnKGViewClosedListener listener) {
        // Replaces any earlier listener; null turns notification off.
        mClosedViewListener = listener;
    }

    @Override
    public void closeCurrentWindow() {
        post(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    // Starts a slide down by the screen height, then removes the view in the same
                    // step.
                    Animation animation = new TranslateAnimation(0, 0, 0, UIUtil.scHeight());
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(false);
                    startAnimation(animation);
                    ((ViewGroup) parent).removeView(KGShareView.this);
                }
            }
        });
    }

    /**
     * Copies the targets into mData. A null list throws from addAll, and nothing here tells the
     * adapter the list changed, so call this before showShareView.
     */
    public void setShareData(String title, String content, File shareImg, List<ActivityInfo> data) {
        this.shareTitle = title;
        this.shareContent = content;
        this.shareFile = shareImg;
        mData.clear();
        mData.addAll(data);
    }

    public void setPhotoPreferred() {
        this.isPhotoPreferred = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Chooses the mime type, text and image for each known package. An unknown package, or an
        // unmatched activity in the first branch, leaves the intent and the channel null.
        ActivityInfo activityInfo = mData.get(position);
        Intent shareIntent = null;
        String channel = null;
        String packageName = activityInfo.packageName;
        final Context context = getContext();

        // Title and content are joined only when the title is non-empty and differs from the
        // content. For example, "Hi" and "Join us" become "Hi Join us"; equal strings send just
        // the content.
        if ("com.tencent.mm".equals(packageName)) { // 微信
            String finalContent;
            if (!TextUtils.isEmpty(shareTitle) && !shareTitle.equals(shareContent)) {
                finalContent = shareTitle + " " + shareContent;
            } else {
                finalContent = shareContent;
            }

            // Both forms of this ternary are the same, so the preference flag changes nothing for
            // this activity.
            if ("com.tencent.mm.ui.tools.ShareImgUI".equals(activityInfo.name)) { // 微信好友
                channel = "wechat";
                shareIntent = isPhotoPreferred
                        ? ShareUtil.createShareIntent(context, activityInfo, "image/*, text/plain", shareTitle, finalContent, shareFile)
                        : ShareUtil.createShareIntent(context, activityInfo, "image/*, text/plain", shareTitle, finalContent, shareFile);
            } else if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(activityInfo.name)) { // 微信朋友圈
                channel = "wechat";
                shareIntent = ShareUtil.createShareIntent(context, activityInfo, "image/*", shareTitle, finalContent, shareFile);
            }
        } else if ("com.sina.weibo".equals(packageName)) { // 微博
            String finalContent;
            if (TextUtils.isEmpty(shareTitle) || shareTitle.equals(shareContent)) {
                finalContent = shareContent;
            } else {
                finalContent = shareTitle + " " + shareContent;
            }
            channel = "weibo";
            shareIntent = ShareUtil.createShareIntent(context, activityInfo, "image/*, text/plain", shareTitle, finalContent, shareFile);
        } else if ("com.twitter.android".equals(packageName)) { // 推特
            String finalContent;
            if (TextUtils.isEmpty(shareTitle) || shareTitle.equals(shareContent)) {
                finalContent = shareContent;
            } else {
                finalContent = shareTitle + " " + shareContent;
            }
            channel = "twitter";
            shareIntent = ShareUtil.createShareIntent(context, activityInfo, "image/*, text/plain", shareTitle, finalContent, shareFile);
        } else if ("com.facebook.katana".equals(packageName)) { //facebook
            channel = "facebook";
            shareIntent = isPhotoPreferred
                    ? ShareUtil.createShareIntent(context, activityInfo, "image/*, text/plain", shareTitle, shareContent, shareFile)
                    : ShareUtil.createShareIntent(context, activityInfo, "text/plain", shareTitle, shareContent, null);

        } else if ("com.vkontakte.android".equals(packageName)) { // vk
            channel = "vk";
            shareIntent = isPhotoPreferred
                    ? ShareUtil.createShareIntent(context, activityInfo, "image/*, text/plain", shareTitle, shareContent, shareFile)
                    : ShareUtil.createShareIntent(context, activityInfo, "text/plain", shareTitle, shareContent, null);
        } else if ("com.kakao.story".equals(packageName)) { // kakao story
            channel = "kakaostory";
            shareIntent = isPhotoPreferred
                    ? ShareUtil.createShareIntent(context, activityInfo, "image/*, text/plain", shareTitle, shareContent, shareFile)
                    : ShareUtil.createShareIntent(context, activityInfo, "text/plain", shareTitle, shareContent, null);
        } else if ("jp.naver.line.android".equals(packageName)) { // line
            String finalContent;
            if (!TextUtils.isEmpty(shareTitle) && !shareTitle.equals(shareContent)) {
                finalContent = shareTitle + " " + shareContent;
            } else {
                finalContent = shareContent;
            }
            channel = "line";
            shareIntent = isPhotoPreferred
                    ? ShareUtil.createShareIntent(context, activityInfo, "image/*, text/plain", shareTitle, finalContent, shareFile)
                    : ShareUtil.createShareIntent(context, activityInfo, "text/plain", shareTitle, finalContent, null);
        } else if ("com.facebook.lite".equals(packageName)) {
            channel = "facebook_lite";
            shareIntent = isPhotoPreferred
                    ? ShareUtil.createShareIntent(context, activityInfo, "image/*, text/plain", shareTitle, shareContent, shareFile)
                    : ShareUtil.createShareIntent(context, activityInfo, "text/plain", shareTitle, shareContent, null);
        }
        // No intent is started for an unmatched target, yet the sheet still closes below.
        if (null != shareIntent) {
            context.startActivity(shareIntent);
        }

        // Closing is posted, so the listener below runs before the sheet is actually removed; the
        // channel it receives is null when no intent was built.
        closeCurrentWindow();
        if (null != mClosedViewListener) {
            mClosedViewListener.onClosed(channel);
        }
    }
}
