/*
 * Single shared manager that keeps the account windows as a stack in a list whose last item is the
 * one on screen. showWindow builds a window by id and pushes it. popWindow, popTo, closeAll and
 * onBindAccountSuccess pop windows, hiding each one as it leaves and showing whatever is left on
 * top. The on- methods turn account results into pops, closing or alert dialogs, and onPause and
 * onResume hide and re-show the top window around activity pauses.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of account windows: the top one is shown, the ones under it are hidden until
 * the top one is popped. Results of the account requests are passed to the windows from here.
 */
public class WindowManager {
    private static final String LOG_TAG = "sdk-log-account";
    private static final WindowManager instance = new WindowManager();

    /**
     * Order is push order, and only the last element is shown by this class.
     */
    private final List<BaseWindow> stack = new ArrayList<>();
    /**
     * True only while the top window is hidden by onPause, so onResume re-shows just what the
     * pause hid.
     */
    private boolean paused = false;

    private WindowManager() {
    }

    public static WindowManager getInstance() {
        return instance;
    }

    public void showLogin() {
        showWindow(WindowId.MainLogin);
    }

    public void showBind() {
        showWindow(WindowId.BindAccount);
    }

    public void showUserCenter() {
        showWindow(WindowId.UserCenter);
    }

    public void showSwitchToBoundAccount() {
        showWindow(WindowId.SwitchToBoundAccount);
    }

    public void showAccountMismatch() {
        showWindow(WindowId.AccountMismatch);
    }

    public void showWindow(WindowId windowId) {
        KGLog.i(LOG_TAG, "[WindowManager|showWindow]==> ", windowId);
        BaseWindow window = BaseWindow.createWindowById(windowId);
        // An id that createWindowById does not build leaves the stack as it was.
        if (window == null) {
            return;
        }
        BaseWindow top = getTopWindow();
        if (top != null) {
            top.hide();
        }
        // The old top is hidden rather than removed, so popping the new window shows it again.
        stack.add(window);
        show(window);
    }

    /**
     * Closes the top window and shows the one under it again.
     */
    public void popWindow() {
        BaseWindow top = getTopWindow();
        if (top == null) {
            return;
        }
        // Removed before the checks below, so getTopWindow then returns the window under it.
        stack.remove(stack.size() - 1);
        top.hide();
        // Only popping a UserCenter runs its close steps; other windows pop silently.
        if (top.windowId == WindowId.UserCenter) {
            onUserCenterClosed();
        }
        BaseWindow next = getTopWindow();
        if (next != null) {
            show(next);
        }
    }

    public int getStackSize() {
        return stack.size();
    }

    public boolean isMainLoginInStack() {
        return isInStack(WindowId.MainLogin);
    }

    public boolean isUserCenterInStack() {
        return isInStack(WindowId.UserCenter);
    }

    public boolean isChangePasswordInStack() {
        return isInStack(WindowId.ChangePassword);
    }

    public boolean isResetPasswordInStack() {
        return isInStack(WindowId.ResetPassword);
    }

    public void onLoginSuccess() {
        closeAll();
    }

    public void onLoginError(ObterexError error) {
        showError(error);
    }

    /**
     * Back to the user center (or whatever is under the bind windows), which shows the new binding.
     */
    public void onBindAccountSuccess() {
        // Pops until UserCenter is on top. With [UserCenter, BindAccount, BindAccountWithEmail],
        // two windows go and UserCenter is shown again. With no UserCenter in the stack, every
        // window is popped and nothing is shown. The close steps do not run here, since UserCenter
        // itself is never popped.
        while (getTopWindow() != null && getTopWindow().windowId != WindowId.UserCenter) {
            BaseWindow top = getTopWindow();
            stack.remove(stack.size() - 1);
            top.hide();
        }
        BaseWindow userCenter = getTopWindow();
        if (userCenter != null) {
            show(userCenter);
        }
    }

    public void onBindAccountError(ObterexError error) {
        // An error that arrives with no window open shows no dialog.
        if (getStackSize() > 0) {
            showError(error);
        }
    }

    public void onChangePasswordPending(String bindingRefId) {
        showMessage(R.string.fp__account_change_password_done);
        // ChangePassword and anything above it are popped. With [UserCenter, ChangePassword], the
        // user center is shown again.
        popTo(WindowId.ChangePassword);
    }

    public void onChangePasswordError(ObterexError error) {
        showError(error);
    }

    public void onResetPasswordPending(String bindingRefId) {
        showMessage(R.string.fp__account_reset_password_sent);
        popTo(WindowId.ResetPassword);
    }

    public void onResetPasswordError(ObterexError error) {
        showError(error);
    }

    public void onLogout() {
        closeAll();
    }

    public void onPause() {
        BaseWindow top = getTopWindow();
        // A hidden or absent top sets no flag, so onResume will not show a window that was not on
        // screen.
        if (top != null && top.isShowing()) {
            paused = true;
            top.hide();
        }
    }

    public void onResume() {
        BaseWindow top = getTopWindow();
        if (paused && top != null) {
            paused = false;
            show(top);
        }
    }

    private boolean isInStack(WindowId windowId) {
        for (BaseWindow window : stack) {
            if (window.windowId == windowId) {
                return true;
            }
        }
        return false;
    }

    private BaseWindow getTopWindow() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Pops windows until the one with the given id has been popped.
     */
    private void popTo(WindowId windowId) {
        // Loops while the id is anywhere in the stack, so its lowest copy and everything above it
        // go. If the id is absent, nothing is popped and the current top is shown again.
        while (isInStack(windowId)) {
            BaseWindow top = getTopWindow();
            stack.remove(stack.size() - 1);
            top.hide();
        }
        BaseWindow next = getTopWindow();
        if (next != null) {
            show(next);
        }
    }

    private void closeAll() {
        // Checked before the loop empties the stack, because after the loop the check would always
        // be false.
        boolean hadUserCenter = isUserCenterInStack();
        while (!stack.isEmpty()) {
            BaseWindow top = stack.remove(stack.size() - 1);
            top.hide();
        }
        if (hadUserCenter) {
            onUserCenterClosed();
        }
    }

    private void onUserCenterClosed() {
        // Queued jobs run first, then the close event is sent.
        ObterexAccount.getInstance().runJobsInQueue();
        ObterexAccount.getInstance().onCloseUserCenter();
    }

    private void show(BaseWindow window) {
        Activity activity = ContextUtils.getCurrentActivity();
        // Without a live activity the window stays in the stack but is not shown.
        if (activity == null || activity.isFinishing()) {
            KGLog.w(LOG_TAG, "[WindowManager|show]==> no current activity");
            return;
        }
        // Anchored to the activity's content view, centred with no offset.
        View root = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        window.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    private void showError(ObterexError error) {
        Activity activity = ContextUtils.getCurrentActivity();
        // A null error or a missing activity means no dialog. The OK button has no listener, so
        // tapping it only dismisses the dialog.
        if (activity == null || error == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.fp__account_error_occurred)
                .setMessage(error.getLocalizedErrorMsg())
                .setPositiveButton(R.string.fp__account_ok, null)
                .show();
    }

    private void showMessage(int messageId) {
        Activity activity = ContextUtils.getCurrentActivity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(R.string.fp__account_ok, null)
                .show();
    }
}
