/*
 * Builds a fixed-design privacy consent popup on top of KGHintView: a background image with the
 * title at its top, a button row at its bottom, a time line above the buttons, and a scroll area
 * between them that holds the message and an optional checkbox list. initView creates these views
 * and sizes the scroll area from the title and button heights. setMessage and setPrivacyList fill
 * the views, and layoutViews then places the buttons. The select status of each entry in
 * selectPrivacyData decides, through checkFirstBtn, whether the first button is enabled and in
 * color, and every checkbox tap runs that check again.
 */
package com.lorlabex.privacy.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.privacy.impl.view.SelectPrivacyAdapter;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class BasePrivacyPopView extends KGHintView {
    protected RecyclerView privacyRv;
    protected int windowType;
    protected ScrollView scrollView;
    protected RelativeLayout.LayoutParams scrollLp;

    /**
     * Background drawable of the first button, set only by setFirstBtnBackground; checkFirstBtn
     * greys it or clears the grey filter.
     */
    protected Drawable firstBtDrawable;
    /**
     * Entries behind the checkbox list. It is null until setPrivacyList runs, and empty when that
     * array yields no entries; in both cases checkAllAgree reports that everything is agreed.
     */
    protected List<SelectPrivacyAdapter.SelectPrivacyData> selectPrivacyData;

    public BasePrivacyPopView() {
        super(KGTools.getActivity());
        setCancelable(false);
    }

    /**
     * Passes a 1136 by 640 reference size to UIUtil.calculateScale; the realSize numbers in this
     * class are given against that design.
     */
    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    @Override
    protected void initView() {
        ImageView backgroundIv = new ImageView(getContext());
        final int backgroundIvId = VTools.getId();
        backgroundIv.setId(backgroundIvId);
        backgroundIv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 608 by 370 background is centered, and the title, button row and scroll area align
        // to it by id, so they move with it.
        RelativeLayout.LayoutParams backgroundLp = new RelativeLayout.LayoutParams(realSize(608), realSize(370));
        backgroundLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(backgroundIv, backgroundLp);

        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png").skipMemoryCache()
                .size(backgroundLp.width, backgroundLp.height)
                .into(backgroundIv);

        // Shared insets: internalHeight trims the scroll height, internalWidth trims widths on
        // each side, and bottomMargin is added under the button row.
        final int internalHeight = realSize(5);
        final int internalWidth = realSize(10);
        final int bottomMargin = realSize(10);

        final int titleHeight = getTitleHeight();
        tv_title = new TextView(getContext());
        final int titleTvId = VTools.getId();
        tv_title.setId(titleTvId);
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.rgb(0xe6, 0xd8, 0xbc));
        tv_title.setGravity(Gravity.CENTER);
        // The horizontal padding equals the title height, which is also the side of the square
        // close button built in createCloseButton, so centered title text stays clear of that
        // button.
        tv_title.setPadding(titleHeight, 0, titleHeight, 0);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(backgroundLp.width, titleHeight);
        titleLp.addRule(RelativeLayout.ALIGN_LEFT, backgroundIvId);
        titleLp.addRule(RelativeLayout.ALIGN_TOP, backgroundIvId);
        addView(tv_title, titleLp);

        //底部按钮
        rl_btns = new RelativeLayout(getContext());
        final int btnsRlId = VTools.getId();
        rl_btns.setId(btnsRlId);
        RelativeLayout.LayoutParams btnsLp = new RelativeLayout.LayoutParams(backgroundLp.width, realSize(54));
        btnsLp.addRule(RelativeLayout.ALIGN_BOTTOM, backgroundIvId);
        btnsLp.addRule(RelativeLayout.ALIGN_LEFT, backgroundIvId);
        // At scale 1 this lifts the row by 20 units (realSize(10) plus bottomMargin); the scroll
        // height computed below subtracts this margin as well.
        btnsLp.bottomMargin = realSize(10) + bottomMargin;
        addView(rl_btns, btnsLp);

        tv_time = new TextView(getContext());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setTextColor(Color.WHITE);

        // Spans the background width minus four internalWidth units, 568 at scale 1, and sits
        // directly above the button row.
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(backgroundLp.width - internalWidth * 4, realSize(40));
        timeParams.addRule(RelativeLayout.ABOVE, rl_btns.getId());
        timeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeParams.bottomMargin = realSize(10);
        addView(tv_time, timeParams);

        scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);//决定是否显示滚动条
        scrollView.setScrollBarFadeDuration(1000);
        // setVerticalScrollbarThumbDrawable exists only from API 29, so older devices keep the
        // default thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setVerticalScrollbarThumbDrawable(new ColorDrawable(Color.parseColor("#f0f0eb")));
        }

        // Worked at scale 1: 370 minus 5 and 10 leaves 355, minus the 58 title leaves 297, minus
        // the 54 button row and its 20 bottom margin leaves 223. The title margins are never set
        // here, so they subtract zero.
        int scrollViewHeight = backgroundLp.height - internalHeight - bottomMargin;
        scrollViewHeight -= titleLp.height;
        scrollViewHeight -= titleLp.topMargin;
        scrollViewHeight -= titleLp.bottomMargin;

        scrollViewHeight -= btnsLp.height;
        scrollViewHeight -= btnsLp.topMargin;
        scrollViewHeight -= btnsLp.bottomMargin;

        // Width is the background minus two internalWidth units, 588 at scale 1; the BELOW and
        // ABOVE rules place the area between the title and the time line.
        scrollLp = new RelativeLayout.LayoutParams(backgroundLp.width - internalWidth * 2, scrollViewHeight);
        scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        scrollLp.addRule(RelativeLayout.ABOVE, tv_time.getId());
        addView(scrollView, scrollLp);

        RelativeLayout svChildLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams svChildLayoutLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.addView(svChildLayout, svChildLayoutLp);

        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(0xad, 0xa4, 0x93));

        final int messageWidth = realSize(20);
        // At scale 1 this is 608 minus 20 minus 40, which gives 548; setMessage fits the text to
        // this width.
        RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(
                backgroundLp.width - internalWidth * 2 - messageWidth * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        messageLp.topMargin = messageWidth;
        svChildLayout.addView(tv_message, messageLp);

        privacyRv = new RecyclerView(getContext());
        privacyRv.setId(VTools.getId());
        // The list sits inside the ScrollView with a wrap_content height, so turning off its own
        // nested scrolling leaves all scrolling to the outer ScrollView.
        privacyRv.setNestedScrollingEnabled(false);
        privacyRv.setPadding(messageWidth, 0, messageWidth, 0);
        // Without an item animator, notifyItemChanged after a checkbox tap redraws the row with no
        // change animation.
        privacyRv.setItemAnimator(null);
        privacyRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        privacyRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        RelativeLayout.LayoutParams privacyRvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyRvLp.addRule(RelativeLayout.BELOW, tv_message.getId());
        privacyRvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        privacyRvLp.topMargin = realSize(10);
        svChildLayout.addView(privacyRv, privacyRvLp);
    }

    /**
     * Defaults to 58 design units. The value also sets the title padding and the side of the close
     * button, so an override resizes all three.
     */
    protected int getTitleHeight() {
        return realSize(58);
    }

    /**
     * 创建关闭按钮
     */
    @Override
    protected void createCloseButton() {
        // Reads tv_title's layout params, so tv_title must already exist with params, as initView
        // leaves it. The button is a square of the title height pinned to the title's top-right
        // corner.
        iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams titleLp = tv_title.getLayoutParams();
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(titleLp.height, titleLp.height);
        closeLp.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
        closeLp.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
        closeLp.rightMargin = realSize(2);
        addView(iv_close, closeLp);
        final String closeButtonImgName = "android_asset://kg-common-view/sdk__pop_close.png";
        ImgLoader.load(closeButtonImgName).skipMemoryCache()
                .size(closeLp.width, closeLp.height)
                .into(iv_close);
    }

    /**
     * Returns a 259 by 64 button that has RelativeLayout params but is not attached; layoutViews
     * adds it to the button row and reads these params for its margins.
     */
    @Override
    protected TextView createBtnView() {
        TextView tv = new TextView(getContext());
        tv.setId(VTools.getId());
        tv.setSingleLine();
        tv.setTextColor(Color.rgb(0xeb, 0xe5, 0xd9));
        tv.setGravity(Gravity.CENTER);
        int padding = realSize(10);
        tv.setPadding(padding, 0, padding, realSize(5));
        RelativeLayout.LayoutParams btLp = new RelativeLayout.LayoutParams(realSize(259), realSize(64));
        tv.setLayoutParams(btLp);
        return tv;
    }

    /**
     * The text size is fixed at 22 design units before fitting, and fitting uses the current width
     * and height of the message params. A Spannable goes to the HTML-aware fitter unchanged;
     * anything else is fitted as its toString text, so msg must not be null.
     */
    @Override
    public KGHintView setMessage(CharSequence msg) {
        tv_message.getPaint().setTextSize(realSizeF(22));
        ViewGroup.LayoutParams messageLp = tv_message.getLayoutParams();
        if (!(msg instanceof Spannable)) {
            TvUtil.autoFitMoreLineWithNoPadding(tv_message, msg.toString(), messageLp.width, messageLp.height);
        } else {
            TvUtil.autoFitMoreLineHtml(tv_message, (Spannable) msg, messageLp.width, messageLp.height);
        }
        return this;
    }

    @Override
    public KGHintView setFirstBtnBackground(String url) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        // The params' width and height set the decode size of the bitmap.
        ViewGroup.LayoutParams btLp = tv_first.getLayoutParams();
        // The first 16 characters of url are dropped as a prefix; the rest is taken as an asset
        // path. Null or shorter urls leave the background unchanged and firstBtDrawable null, and
        // then checkFirstBtn disables the button without greying it.
        if (url != null && url.length() > 16) {
            String assetPath = url.substring(16);
            Bitmap bitmap = ImgLoader.getDecoder().decodeFromAssets(assetPath, null, btLp.width, btLp.height);
            firstBtDrawable = new BitmapDrawable(getResources(), bitmap);
            tv_first.setBackground(firstBtDrawable);
        }
        return this;
    }

    /**
     * Creates one entry per array element, in order, with the element's string as its message. If
     * a read throws, the error is logged and the entries built so far are returned. A null array
     * gives an empty list because its NullPointerException is caught as well, so the result is
     * never null.
     */
    private List<SelectPrivacyAdapter.SelectPrivacyData> initSelectPrivacyData(JSONArray privacyList) {
        List<SelectPrivacyAdapter.SelectPrivacyData> selectPrivacyData = new ArrayList<>();
        try {
            for (int i = 0; i < privacyList.length(); i++) {
                String message = privacyList.getString(i);
                SelectPrivacyAdapter.SelectPrivacyData data = new SelectPrivacyAdapter.SelectPrivacyData();
                data.setMessage(message);
                selectPrivacyData.add(data);
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "[getPrivacyList|Exception]==>", e);
        }
        return selectPrivacyData;
    }

    /**
     * Replaces the entries on every call. With no entries it sets no adapter and returns, which
     * leaves the first button unrestricted. Otherwise a new SelectPrivacyAdapter receives the list
     * and a click listener. Call this before layoutViews, which reads selectPrivacyData to decide
     * the message height.
     */
    public KGHintView setPrivacyList(JSONArray privacyList) {
        selectPrivacyData = initSelectPrivacyData(privacyList);
        if (selectPrivacyData.isEmpty()) {
            return this;
        }
        SelectPrivacyAdapter adapter = new SelectPrivacyAdapter();
        privacyRv.setAdapter(adapter);
        adapter.updateAllData(selectPrivacyData);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int adapterPosition) {
                // Only taps on the checkbox background toggle an entry; other clicks in the row
                // are ignored. adapterPosition indexes selectPrivacyData directly, so the
                // adapter's row order must match this list.
                if (view == ((SelectPrivacyAdapter.SelectPrivacyHolder) holder).selectIvBg) {
                    SelectPrivacyAdapter.SelectPrivacyData data = selectPrivacyData.get(adapterPosition);
                    data.setSelectStatus(!data.getSelectStatus());
                    // Refreshes only the tapped row, then checks again whether every entry is
                    // selected, to enable or grey the first button.
                    privacyRv.getAdapter().notifyItemChanged(adapterPosition);
                    checkFirstBtn();
                }
            }
        });
        return this;
    }

    /**
     * True when the list is null, empty, or has every entry selected; the first unselected entry
     * returns false.
     */
    public boolean checkAllAgree() {
        if (selectPrivacyData != null) {
            for (int i = 0; i < selectPrivacyData.size(); i++) {
                if (!selectPrivacyData.get(i).getSelectStatus()) {
                    return false;
                }
            }
        }
        return true;
    }

    public BasePrivacyPopView setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }

    @Override
    protected void layoutViews() {
        // Without a checkbox list, the message takes the full height of the scroll area and fills
        // the space the list would use.
        if (selectPrivacyData == null || selectPrivacyData.isEmpty()) {
            ViewGroup.LayoutParams messageLp = tv_message.getLayoutParams();
            messageLp.height = scrollLp.height;
            tv_message.setLayoutParams(messageLp);
        }


        if (tv_first != null && tv_second != null) {
            RelativeLayout.LayoutParams tvFirstLP = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams tvSecondLP = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();

            // Centers the two buttons with a 20-unit gap. At scale 1 with two 259-wide buttons:
            // (608 minus 20 minus 259 minus 259) / 2 = 35, so each outer margin is 35 and each
            // inner margin is 10.
            int w = rl_btns.getLayoutParams().width;
            int space = realSize(20);
            int margin = (w - space - tvFirstLP.width - tvSecondLP.width) / 2;
            tvFirstLP.leftMargin = margin;
            tvFirstLP.rightMargin = space / 2;
            rl_btns.addView(tv_first, tvFirstLP);

            tvSecondLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvSecondLP.leftMargin = space / 2;
            tvSecondLP.rightMargin = margin;
            rl_btns.addView(tv_second, tvSecondLP);
        } else {
            // A single button is centered in the row.
            if (tv_first != null) {
                final RelativeLayout.LayoutParams firstRlLp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
                firstRlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_btns.addView(tv_first, firstRlLp);
            } else if (tv_second != null) {
                final RelativeLayout.LayoutParams tvSecondLP = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
                tvSecondLP.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_btns.addView(tv_second, tvSecondLP);
            }
        }
        // Sets the first button's starting state from the current select statuses.
        checkFirstBtn();
    }

    /**
     * Enables the first button and clears its filter only when checkAllAgree is true. Otherwise it
     * disables the button and applies a zero-saturation ColorMatrix filter, so the drawable
     * renders in greys. Does nothing when there is no first button.
     */
    private void checkFirstBtn() {
        if (tv_first != null) {
            if (checkAllAgree()) {
                if (firstBtDrawable != null) {
                    firstBtDrawable.clearColorFilter();
                }
                tv_first.setClickable(true);
                tv_first.setEnabled(true);
            } else {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                matrix.setSaturation(0);//去色//设置颜色饱和度
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                if (firstBtDrawable != null) {
                    firstBtDrawable.setColorFilter(colorFilter);
                }
                tv_first.setClickable(false);
                tv_first.setEnabled(false);
            }
        }
    }
}
