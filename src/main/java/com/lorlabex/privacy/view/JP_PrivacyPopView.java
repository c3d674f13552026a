/*
 * Abstract base for a full-screen privacy popup whose subclasses build their views in initView and
 * arrange them in layoutViews. The chained setters only store the title, content, two PrivacyBean
 * entries and click listeners, so they must be called before show. show runs layoutViews and then
 * hands the view to KGTools.showKGView.
 */
package com.lorlabex.privacy.view;

import android.graphics.Color;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

public abstract class JP_PrivacyPopView extends KGViewGroup implements ICalRealScale {
    protected final float mScale;
    protected CharSequence mTitleText;
    protected CharSequence mContent;
    protected PrivacyBean mUseTermsData;
    protected PrivacyBean mPrivacyPolicyData;
    protected OnKGClickListener<JP_PrivacyPopView> mFirstBtnListener;
    protected OnKGClickListener<JP_PrivacyPopView> mSecondBtnListener;
    protected OnKGClickListener<JP_PrivacyPopView> mCloseBtnListener;
    protected OnClickLinkListener mClickLinkListener;

    /**
     * mScale is computed before initView, so realSize works inside initView, but subclass field
     * initializers have not run yet at that point. The window group defaults to the KGPrivacy
     * class name until setWindowGroupId replaces it.
     */
    public JP_PrivacyPopView() {
        super(KGTools.getActivity());
        setBackgroundColor(Color.parseColor("#96000000"));
        setWindowGroup(KGPrivacy.class.getName());
        mScale = calculateScale();
        initView();
    }

    public JP_PrivacyPopView setWindowGroupId(String groupId) {
        setWindowGroup(groupId);
        return this;
    }

    public JP_PrivacyPopView setWindowId(String windowId) {
        setWindowIdentifier(windowId);
        return this;
    }

    public JP_PrivacyPopView setFirstBtnListener(OnKGClickListener<JP_PrivacyPopView> listener) {
        mFirstBtnListener = listener;
        return this;
    }

    public JP_PrivacyPopView setSecondBtnListener(OnKGClickListener<JP_PrivacyPopView> listener) {
        mSecondBtnListener = listener;
        return this;
    }

    public JP_PrivacyPopView setCloseBtnListener(OnKGClickListener<JP_PrivacyPopView> listener) {
        mCloseBtnListener = listener;
        return this;
    }

    public JP_PrivacyPopView setClickLinkListener(OnClickLinkListener listener) {
        mClickLinkListener = listener;
        return this;
    }

    public JP_PrivacyPopView setTitleText(CharSequence titleText) {
        mTitleText = titleText;
        return this;
    }

    public JP_PrivacyPopView setContent(CharSequence mContent) {
        this.mContent = mContent;
        return this;
    }

    public JP_PrivacyPopView setUseTermsData(PrivacyBean mUseTermsData) {
        this.mUseTermsData = mUseTermsData;
        return this;
    }

    public JP_PrivacyPopView setPrivacyPolicyData(PrivacyBean mPrivacyPolicyData) {
        this.mPrivacyPolicyData = mPrivacyPolicyData;
        return this;
    }

    public void show() {
        layoutViews();
        KGTools.showKGView(this);
    }

    protected abstract void initView();

    protected void layoutViews() {
    }


    @Override
    public float currentScale() {
        return mScale;
    }

    /**
     * Truncates toward zero: with mScale 0.75, realSize(58) is 43.5, cut to 43. realSizeF keeps
     * the fraction.
     */
    @Override
    public int realSize(float size) {
        return (int) (mScale * size);
    }

    @Override
    public float realSizeF(float size) {
        return mScale * size;
    }

    /**
     * Receives the popup and the PrivacyBean of the tapped link.
     */
    public interface OnClickLinkListener {
        void onClick(JP_PrivacyPopView view, PrivacyBean bean);
    }

    protected abstract int getTitleHeight();

    /**
     * Returns this, typed as JP_PrivacyPopView, for chained calls and listeners.
     */
    protected JP_PrivacyPopView self() {
        return this;
    }
}
