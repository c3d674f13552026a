/*
 * Builds a centred privacy dialog whose list of policy items must all be ticked before the
 * start-game button becomes active. The privacy JSON array held by the superclass is parsed once
 * into SelectPrivacyData rows, which SelectPrivacyAdapter shows in a RecyclerView. The adapter
 * reports row clicks back through onItemClick. Each toggle flips the row's status, rebinds that
 * row and re-runs canClickToGame, which greys out and disables the start-game button until
 * checkAllAgree passes. The close, start-game and agree controls all use this view as their click
 * listener, and setAllSelected ticks every row at once.
 */
package com.lorlabex.privacy.impl.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.KGSelectPrivacyPopView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 隐私条款选择显示界面
 */
public class KGSelectPrivacyPopViewImpl extends KGSelectPrivacyPopView implements OnItemClickListener, View.OnClickListener {

    /**
     * Backdrop image of the start-game button; its colour filter, not the text view over it,
     * carries the greyed look.
     */
    private ImageView      ivToGameBg;
    private RecyclerView   privacyRv;
    /**
     * Zero-saturation filter built once in initView and reapplied by canClickToGame whenever a row
     * is unticked.
     */
    private ColorMatrixColorFilter colorFilter;

    /**
     * Rows parsed from the privacy array; null until initView runs, which checkAllAgree treats as
     * all agreed.
     */
    private List<SelectPrivacyAdapter.SelectPrivacyData> selectPrivacyData;

    public KGSelectPrivacyPopViewImpl(JSONArray privacyArray) {
        super(privacyArray);
    }

    @Override
    public void initView() {
        // Must run before the adapter is filled below, since updateAllData is passed
        // selectPrivacyData.
        initSelectPrivacyData();

        Activity activity = KGTools.getActivity();
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));

        RelativeLayout mainRl = new RelativeLayout(activity);
        // The dialog body is 670 by 440 design units, converted to pixels by realSize and centred
        // in this view.
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(realSize(670), realSize(440));
        bodyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mainRl, bodyParams);

        // The background is loaded at the body's pixel size so the image matches the computed
        // params.
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__privacy_bg.png")
                 .asDrawable()
                 .size(bodyParams.width, bodyParams.height)
                 .into(mainRl);

        int marginSize = realSize(50);

        TextView privacyTitle = new TextView(activity);
        privacyTitle.setSingleLine();
        privacyTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        privacyTitle.setTextColor(Color.rgb(230, 216, 188));
        privacyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28F));
        // The title width leaves a 50-unit margin on each side of the body, e.g. 670 - 50 - 50
        // gives about 620 design units once scaled.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(bodyParams.width - marginSize - marginSize, realSize(50));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.topMargin = realSize(15);
        titleParams.leftMargin = marginSize;
        mainRl.addView(privacyTitle, titleParams);
        privacyTitle.setText(UIUtil.getString(activity, "kg_privacy_police_title"));

        // closeIv, toGameTv and agreeTv are inherited fields; this view is set as their click
        // listener.
        closeIv = new ImageView(activity);
        closeIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(realSize(40), realSize(40));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.topMargin = realSize(20);
        closeParams.rightMargin = realSize(20);
        mainRl.addView(closeIv, closeParams);
        closeIv.setOnClickListener(this);
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__pop_close.png").into(closeIv);

        privacyRv = new RecyclerView(getContext());
        privacyRv.setId(VTools.getId());
        privacyRv.setNestedScrollingEnabled(false);
        // With no item animator, notifyItemChanged after a toggle redraws the row without a change
        // animation.
        privacyRv.setItemAnimator(null);
        privacyRv.setOverScrollMode(OVER_SCROLL_NEVER);
        privacyRv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        RelativeLayout.LayoutParams privacyRvParams = new RelativeLayout.LayoutParams(realSize(560), realSize(240));
        privacyRvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        privacyRvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        privacyRvParams.topMargin = realSize(90);
        mainRl.addView(privacyRv, privacyRvParams);

        SelectPrivacyAdapter adapter = new SelectPrivacyAdapter();
        privacyRv.setAdapter(adapter);
        // Row clicks come back to onItemClick, which acts only on the tick box.
        adapter.setOnItemClickListener(KGSelectPrivacyPopViewImpl.this);
        adapter.updateAllData(selectPrivacyData);
        adapter.notifyDataSetChanged();

        ivToGameBg = new ImageView(activity);
        ivToGameBg.setId(VTools.getId());
        ivToGameBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams ivToGameBgParam = new RelativeLayout.LayoutParams(realSize(240), realSize(60));
        ivToGameBgParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivToGameBgParam.bottomMargin = realSize(20);
        ivToGameBgParam.leftMargin = realSize(50);
        mainRl.addView(ivToGameBg, ivToGameBgParam);
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__light_orange_btn.png")
                 .asDrawable()
                 .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                     // Each axis is split at its centre pixel pair, e.g. width 240 gives {119,
                     // 120}, so only a one-pixel band stretches and the edges keep their shape.
                     @Override
                     public int[] getDivX(int width) {
                         int div = width / 2;
                         return new int[]{div - 1, div};
                     }
                     @Override
                     public int[] getDivY(int height) {
                         int div = height / 2;
                         return new int[]{div - 1, div};
                     }
                 })
                 .into(ivToGameBg);

        toGameTv = new TextView(activity);
        toGameTv.setId(VTools.getId());
        toGameTv.setSingleLine();
        toGameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28F));
        toGameTv.setTextColor(Color.rgb(235, 229, 217));
        toGameTv.setGravity(Gravity.CENTER);
        // Reuses the background's params, so the label sits exactly over the button image.
        mainRl.addView(toGameTv, ivToGameBgParam);
        toGameTv.setOnClickListener(this);
        toGameTv.setText(UIUtil.getString(activity, "kg_privacy_police_begin_game"));

        agreeTv = new TextView(activity);
        agreeTv.setId(VTools.getId());
        agreeTv.setSingleLine();
        agreeTv.setGravity(Gravity.CENTER);
        agreeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28F));
        agreeTv.setTextColor(Color.rgb(235, 229, 217));
        RelativeLayout.LayoutParams agreeTvParams = new RelativeLayout.LayoutParams(realSize(310), realSize(60));
        // RIGHT_OF needs toGameTv's id, set above, so the agree button is laid out after the
        // start-game button.
        agreeTvParams.addRule(RelativeLayout.RIGHT_OF, toGameTv.getId());
        agreeTvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        agreeTvParams.leftMargin = realSize(20);
        agreeTvParams.bottomMargin = realSize(20);
        mainRl.addView(agreeTv, agreeTvParams);
        agreeTv.setOnClickListener(this);
        agreeTv.setText(UIUtil.getString(activity, "kg_privacy_police_agree_all_policy_and_begin"));
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__green_btn.png")
                 .asDrawable()
                 .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                     @Override
                     public int[] getDivX(int width) {
                         int div = width / 2;
                         return new int[]{div - 1, div};
                     }
                     @Override
                     public int[] getDivY(int height) {
                         int div = height / 2;
                         return new int[]{div - 1, div};
                     }
                 })
                 .into(agreeTv);

        ImageView ivLine = new ImageView(activity);
        ivLine.setScaleType(ImageView.ScaleType.FIT_XY);
        int lineHeight = realSize(10);
        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        // The divider is anchored by agreeTv's id, 10 units above the buttons.
        lineLp.addRule(RelativeLayout.ABOVE, agreeTv.getId());
        lineLp.bottomMargin = realSize(10);
        mainRl.addView(ivLine, lineLp);
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__line.png").into(ivLine);

        ColorMatrix hueMatrix = new ColorMatrix();
        // Saturation 0 turns the start-game image grey.
        hueMatrix.setSaturation(0F);
        hueMatrix.setSaturation(0F);
        colorFilter = new ColorMatrixColorFilter(hueMatrix);
        ivToGameBg.setColorFilter(colorFilter);
        // Must follow setOnClickListener above, which makes the view clickable again; the button
        // starts disabled until every row is ticked.
        toGameTv.setClickable(false);
    }

    /**
     * Reads value and link from each array object. If an object lacks either key, getString throws
     * and the rows parsed before it are kept; e.g. a failure at index 2 leaves rows 0 and 1. A
     * null array gives an empty list, never null.
     */
    private void initSelectPrivacyData() {
        List<SelectPrivacyAdapter.SelectPrivacyData> dataLis = new ArrayList<>();
        try {
            if (mPrivacyArray != null) {
                for (int i = 0; i < mPrivacyArray.length(); i++) {
                    JSONObject obj = mPrivacyArray.getJSONObject(i);
                    SelectPrivacyAdapter.SelectPrivacyData selectPrivacyData = new SelectPrivacyAdapter.SelectPrivacyData();
                    selectPrivacyData.setMessage(obj.getString("value"));
                    selectPrivacyData.setLink(obj.getString("link"));
                    dataLis.add(selectPrivacyData);
                }
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "[getPrivacyList|Exception]==>", e);
        }

        this.selectPrivacyData = dataLis;
    }


    /**
     * Runs after each toggle: when all rows are ticked it removes the filter and enables the
     * button; otherwise it restores the grey filter and disables it.
     */
    private void canClickToGame() {
        if (checkAllAgree()) {
            ivToGameBg.clearColorFilter();
            toGameTv.setClickable(true);
        } else {
            ivToGameBg.setColorFilter(colorFilter);
            toGameTv.setClickable(false);
        }
    }

    /**
     * Null data and an empty list both count as all agreed; the first unticked row returns false.
     */
    private boolean checkAllAgree() {
        if (selectPrivacyData == null) {
            return true;
        }
        for (int i = 0; i < selectPrivacyData.size(); i++) {
            SelectPrivacyAdapter.SelectPrivacyData scpd = selectPrivacyData.get(i);
            if (!scpd.getSelectStatus()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Converts a design-unit size to pixels through the shared ScaleUtil instance.
     */
    private int realSize(float designXSize) {
        return ScaleUtil.INSTANCE().realSize(designXSize);
    }
    private float realSizeF(float designXSize) {
        return ScaleUtil.INSTANCE().realSizeF(designXSize);
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        // Only clicks on the tick box toggle a row, and the cast assumes the adapter's holder
        // type. The row is rebound before the button state is recomputed.
        if (view == ((SelectPrivacyAdapter.SelectPrivacyHolder) holder).selectIvBg) {
            SelectPrivacyAdapter.SelectPrivacyData selectCpd = selectPrivacyData.get(position);
            selectCpd.setSelectStatus(!selectCpd.getSelectStatus());

            privacyRv.getAdapter().notifyItemChanged(position);
            canClickToGame();
        }
    }

    @Override
    public void setAllSelected() {
        // Ticks every row and redraws the whole list; does nothing while the rows are null.
        if (selectPrivacyData != null) {
            for (int i = 0; i < selectPrivacyData.size(); i++) {
                selectPrivacyData.get(i).setSelectStatus(true);
            }
            privacyRv.getAdapter().notifyDataSetChanged();
        }
    }
}
