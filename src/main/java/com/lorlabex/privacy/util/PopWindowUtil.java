package com.lorlabex.privacy.util;

import android.view.Gravity;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.Data;
import com.lorlabex.privacy.impl.view.ExitAppPopView;
import com.lorlabex.privacy.impl.view.GlobalPrivacyPopView;
import com.lorlabex.privacy.impl.view.JP_PrivacyPopViewImpl;
import com.lorlabex.privacy.impl.view.KRPrivacyPopView;
import com.lorlabex.privacy.view.BasePrivacyPopView;
import com.lorlabex.privacy.view.JP_PrivacyPopView;

/**
 * Builds and shows the global privacy pop-ups from one Data. All of them join the KGPrivacy window
 * group; the exit confirmations use Data's confirm texts.
 */
public final class PopWindowUtil {

    /**
     * The second button is always light; the first is dark except in the Korean dialog, where both
     * are light.
     */
    private static final String BTN_LIGHT = "android_asset://kg-common-view/sdk__pop_btn_2.png";
    private static final String BTN_DARK = "android_asset://kg-common-view/sdk__pop_btn_3.png";

    private PopWindowUtil() {
    }

    /**
     * Japanese dialog: first button refuses, second agrees, the close button confirms leaving; the
     * two policy links go to linkListener.
     */
    public static void showJpView(Data data, OnKGClickListener<JP_PrivacyPopView> unAgreeListener,
                                  OnKGClickListener<JP_PrivacyPopView> agreeListener,
                                  OnKGClickListener<JP_PrivacyPopView> confirmListener,
                                  JP_PrivacyPopView.OnClickLinkListener linkListener) {
        // The window id is the view's class name, so each dialog kind has its own id inside the
        // KGPrivacy group.
        new JP_PrivacyPopViewImpl()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(JP_PrivacyPopViewImpl.class.getName())
                .setTitleText(data.title)
                .setContent(data.jpTipMessage)
                .setUseTermsData(data.jpUseTerms)
                .setPrivacyPolicyData(data.jpPrivacyPolicy)
                .setFirstBtnListener(unAgreeListener)
                .setSecondBtnListener(agreeListener)
                .setCloseBtnListener(confirmListener)
                .setClickLinkListener(linkListener)
                .show();
    }

    /**
     * Korean dialog: one tick box per "agree" item; the first button agrees and stays grey until
     * every box is ticked, the second agrees to all, the close button refuses.
     */
    public static void showKrView(Data data, OnKGClickListener<KGHintView> agreeListener,
                                  OnKGClickListener<KGHintView> allAgreeListener,
                                  OnKGClickListener<KGHintView> unAgreeListener) {
        KRPrivacyPopView view = new KRPrivacyPopView();
        // The tick boxes come from data.agreeArray; fill leaves this list alone.
        view.setPrivacyList(data.agreeArray);
        fill(view, KRPrivacyPopView.class.getName(), data, data.contentSpan)
                .setFirstBtnBackground(BTN_LIGHT)
                .setFirstBtnText(data.btnAgreeText)
                .setFirstBtnClickListener(agreeListener)
                .setSecondBtnBackground(BTN_LIGHT)
                .setSecondBtnText(data.btnAllAgreeText)
                .setSecondBtnClickListener(allAgreeListener)
                .setCloseBtnClickListener(unAgreeListener)
                .show();
    }

    /**
     * Global dialog: the first button refuses, the second agrees.
     */
    public static void showGlobalView(Data data, OnKGClickListener<KGHintView> refuseListener,
                                      OnKGClickListener<KGHintView> agreeListener) {
        fill(new GlobalPrivacyPopView(), GlobalPrivacyPopView.class.getName(), data, data.contentSpan)
                .setFirstBtnBackground(BTN_DARK)
                .setFirstBtnText(data.btnDisagreeText)
                .setFirstBtnClickListener(refuseListener)
                .setSecondBtnBackground(BTN_LIGHT)
                .setSecondBtnText(data.btnAgreeText)
                .setSecondBtnClickListener(agreeListener)
                .show();
    }

    /**
     * Korean exit confirmation: the first button leaves, the second and the close button go back.
     */
    public static void showKrExitAppView(Data data, OnKGClickListener<KGHintView> confirmListener,
                                         OnKGClickListener<KGHintView> cancelListener,
                                         OnKGClickListener<KGHintView> closeListener) {
        // Same view as the global confirmation with the buttons swapped: here confirmDo is on the
        // dark first button and confirmCancel on the light second one.
        showExitView(data, data.confirmDo, confirmListener, data.confirmCancel, cancelListener, closeListener);
    }

    /**
     * Global exit confirmation: the first button goes back, the second leaves; closeListener may
     * be null for no close button.
     */
    public static void showGlobalExitAppView(Data data, OnKGClickListener<KGHintView> cancelListener,
                                             OnKGClickListener<KGHintView> confirmListener,
                                             OnKGClickListener<KGHintView> closeListener) {
        // confirmCancel goes on the dark first button and confirmDo on the light second one.
        showExitView(data, data.confirmCancel, cancelListener, data.confirmDo, confirmListener, closeListener);
    }

    /**
     * Shared by both exit confirmations; the message is Data's confirmContent, not the dialog
     * content.
     */
    private static void showExitView(Data data, String firstText, OnKGClickListener<KGHintView> firstListener,
                                     String secondText, OnKGClickListener<KGHintView> secondListener,
                                     OnKGClickListener<KGHintView> closeListener) {
        KGHintView view = fill(new ExitAppPopView(), ExitAppPopView.class.getName(), data, data.confirmContent)
                .setFirstBtnBackground(BTN_DARK)
                .setFirstBtnText(firstText)
                .setFirstBtnClickListener(firstListener)
                .setSecondBtnBackground(BTN_LIGHT)
                .setSecondBtnText(secondText)
                .setSecondBtnClickListener(secondListener);
        // A close listener is set only when one is passed in.
        if (closeListener != null) {
            view.setCloseBtnClickListener(closeListener);
        }
        view.show();
    }

    /**
     * Common setup for every dialog except the Japanese one. It returns the view typed as
     * KGHintView so the button setters can be chained.
     */
    private static KGHintView fill(BasePrivacyPopView view, String windowId, Data data, CharSequence message) {
        view.setWindowGroupId(KGPrivacy.class.getName());
        view.setWindowId(windowId);
        view.setTitleText(data.title);
        // A null message becomes empty text. Without isCenter the view's own gravity stays.
        view.setMessage(message == null ? "" : message);
        if (data.isCenter) {
            view.setMessageGravity(Gravity.CENTER);
        }
        return view;
    }
}
