/*
 * Keeps one lazily built instance of each SDK dialog behind a process-wide singleton, so repeated
 * calls reuse and refresh the same dialog instead of stacking new ones. Each show method builds
 * its dialog on first use with the Context passed at that time and attaches listeners only then.
 * Most show methods skip showing a dialog that is already visible. The exit notice, warning and
 * maintenance dialogs get listeners that call GSSLib.closeGameStreaming, so closing them can also
 * end the stream. dialogDismiss closes the cached dialogs, and dialogRelease also drops them so
 * the next call builds fresh ones.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.view.KeyEvent;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ExitNoticeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GuideRechargeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.MaintenanceDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ScheduleInfoDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.WebNoticeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog.PerkSettingDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog.WarningDialog;

public class DialogHelperInstance {

    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully constructed
     * object.
     */
    private static volatile DialogHelperInstance sInstance;
    private WebNoticeDialog webNoticeDialog;
    private ExitNoticeDialog mExitNoticeDialog;
    private PerkSettingDialog perkSettingDialog;
    private MaintenanceDialog mMaintenanceDialog;
    private WarningDialog warningDialog;
    private GuideRechargeDialog guideRechargeDialog;
    private ScheduleInfoDialog mScheduleInfoDialog;

    public static DialogHelperInstance getInstance() {
        // The check is repeated inside the lock because two threads can both pass this first
        // check; only the one that enters first creates the instance.
        if (sInstance == null) {
            synchronized (DialogHelperInstance.class) {
                if (sInstance == null) {
                    sInstance = new DialogHelperInstance();
                }
            }
        }
        return sInstance;
    }

    /**
     * The dialog is built once with the first Context, and later calls ignore theirs. The listener
     * and the title, url and button texts are set again on every call, before the showing check.
     */
    public void showWebDialog(Context context, String title, String url, String
            confirmTxt, String cancelTxt, WebNoticeDialog.WebConfirmListener listener) {
        if (webNoticeDialog == null) {
            webNoticeDialog = new WebNoticeDialog(context);
        }
        webNoticeDialog.setWebConfirmListener(listener);
        webNoticeDialog.initDialog(title, url, confirmTxt, cancelTxt);
        if (!webNoticeDialog.isShowing()) {
            webNoticeDialog.show();
        }
    }

    public void showPerkSettingDialog(Context context) {
        if (perkSettingDialog == null) {
            perkSettingDialog = new PerkSettingDialog(context);
        }
        if (!perkSettingDialog.isShowing()) {
            perkSettingDialog.show();
        }
    }

    /**
     * Listeners are attached only when the dialog is created, so they are registered once however
     * often this is called. The tips text is updated and logged on every call, even while the
     * dialog is already showing.
     */
    public void showExitNoticeDialog(Context context, String tips) {
        if (mExitNoticeDialog == null) {
            mExitNoticeDialog = new ExitNoticeDialog(context);
            // Cancel, back key and the exit button all end in a dismiss, and the dismiss listener
            // closes the game stream, so any way of closing the dialog ends the game stream.
            mExitNoticeDialog.setOnCancelListener(dialog ->
                    hideExitNoticeDialog());
            mExitNoticeDialog.setOnDismissListener(dialog -> {
                LoganHelper.ixReportLoganMessage("ExitNoticeDialog", "Hide");
                GSSLib.closeGameStreaming();
            });
            // Only the back key's up event is handled. Consuming it keeps the dialog's own back
            // handling from running, while the down event returns false and passes through.
            mExitNoticeDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideExitNoticeDialog();
                    return true;
                }
                return false;
            });
            mExitNoticeDialog.setExitClickListener(v -> hideExitNoticeDialog());
        }
        mExitNoticeDialog.updateNotAvailableText(tips);
        if (!mExitNoticeDialog.isShowing()) {
            mExitNoticeDialog.show();
        }
        LoganHelper.w("IX_EXITNOTICEDIALOG_SHOW: " + tips);
    }

    /**
     * The stream-closing listener is set only at creation. While the dialog is showing, a second
     * call is dropped, so its message is not shown.
     */
    public void showWarningDialog(Context context, String warningMessage, String warnMsg) {
        if (warningDialog == null) {
            warningDialog = new WarningDialog(context);
            warningDialog.setWarningListener(GSSLib::closeGameStreaming);
        }
        if (!warningDialog.isShowing()) {
            warningDialog.showDialog(warningMessage, warnMsg);
        }
    }

    /**
     * There is no showing check here, so show(purl) runs on every call. setOnlyImage is only
     * applied when isPurl is true, and nothing here turns it off on the reused dialog.
     */
    public void showGuideRechargeDialog(Context context, String purl, boolean isPurl) {
        if (guideRechargeDialog == null) {
            guideRechargeDialog = new GuideRechargeDialog(context);
        }
        if (isPurl) {
            guideRechargeDialog.setOnlyImage();
        }
        guideRechargeDialog.show(purl);
    }

    /**
     * Shown on every call without a showing check. The title comes from LanguageUtils under the
     * key gss_maintenance_dlg_title, and the dismiss listener set at creation closes the game
     * stream.
     */
    public void showMaintenanceDialog(Context context, String msg) {
        if (mMaintenanceDialog == null) {
            mMaintenanceDialog = new MaintenanceDialog(context);
            mMaintenanceDialog.setOnDismissListener(dialogInterface -> GSSLib.closeGameStreaming());
        }
        mMaintenanceDialog.show(LanguageUtils.getInstance().getString("gss_maintenance_dlg_title"), msg);
    }

    /**
     * The isShowing check skips a dialog that is already closed; the dismiss listener closes the
     * stream once per dismissal.
     */
    private void hideExitNoticeDialog() {
        if (mExitNoticeDialog != null && mExitNoticeDialog.isShowing()) {
            mExitNoticeDialog.dismiss();
        }
        // Logged on every call, whether or not a dismiss happened.
        LoganHelper.w("IX_EXITNOTICEDIALOG_HIDE");
    }

    /**
     * The null check only matters the first time, when the dialog is built; afterwards the cached
     * dialog never uses the context.
     */
    public void showScheduleInfoDialog(Context context) {
        if (context == null) {
            return;
        }
        if (mScheduleInfoDialog == null) {
            mScheduleInfoDialog = new ScheduleInfoDialog(context);
            // The cancel listener does nothing, and the key listener consumes the back key's up
            // event, so the back key does not close this dialog.
            mScheduleInfoDialog.setOnCancelListener(dialog -> {});
            mScheduleInfoDialog.setOnKeyListener((dialog, keyCode, event) -> {
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            });
        }
        if (!mScheduleInfoDialog.isShowing()) {
            mScheduleInfoDialog.show();
        }
    }

    /**
     * Dismisses each cached dialog except the maintenance one. Dialog.dismiss does nothing on a
     * dialog that is not showing, and a showing exit notice fires its dismiss listener, which
     * closes the game stream.
     */
    public void dialogDismiss() {
        if (webNoticeDialog != null) {
            webNoticeDialog.dismiss();
        }
        if (perkSettingDialog != null) {
            perkSettingDialog.dismiss();
        }
        if (mExitNoticeDialog != null) {
            mExitNoticeDialog.dismiss();
        }
        if (warningDialog != null) {
            warningDialog.dismiss();
        }
        if (guideRechargeDialog != null) {
            guideRechargeDialog.dismiss();
        }
        if (mScheduleInfoDialog != null) {
            mScheduleInfoDialog.dismiss();
        }
    }

    /**
     * Dismisses first, then drops the references so the next show call builds a new dialog with
     * the Context it is given.
     */
    public void dialogRelease() {
        dialogDismiss();
        webNoticeDialog = null;
        perkSettingDialog = null;
        mExitNoticeDialog = null;
        warningDialog = null;
        guideRechargeDialog = null;
        mScheduleInfoDialog = null;
    }
}
