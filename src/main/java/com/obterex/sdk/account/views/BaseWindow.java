/*
 * Base class for the account popups: each one wraps an inflated view in a focusable PopupWindow
 * and is tracked on a WindowManager stack. The Operation field controls closing: dismiss() closes
 * the window only after back() or hide() has set an operation, and any other dismiss becomes
 * back(), which pops the stack. Subclasses refresh their content in reload(), which runs after
 * every show, and createWindowById maps an id to a new window.
 */
package com.obterex.sdk.account.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;

public abstract class BaseWindow extends PopupWindow {
    private enum Operation {
        None,
        Back,
        Hide,
    }

    private View view;
    /**
     * None while no close is in progress; Back or Hide lets the next dismiss() go through.
     */
    private Operation operation;
    protected WindowId windowId;

    public BaseWindow(View v, WindowId windowId) {
        super(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.view = v;
        this.windowId = windowId;
        this.operation = Operation.None;

        this.setBackgroundDrawable(null);
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        // consume touches that fall outside the content view
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Rect r = new Rect();
                BaseWindow.this.view.getHitRect(r);
                return !r.contains((int) motionEvent.getX(), (int) motionEvent.getY());
            }
        });

        ImageButton backButton = (ImageButton)v.findViewById(R.id.com_obterex_sdk_account_back_button);
        if (backButton != null) {
            // The stack size is read once, when the window is built. With an empty stack the back
            // button is made invisible and gets no listener.
            if (WindowManager.getInstance().getStackSize() < 1) {
                backButton.setVisibility(View.INVISIBLE);
            } else {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        back();
                    }
                });
            }
        }
    }

    /**
     * Inflates a window layout from the current activity.
     */
    protected static View inflate(int layoutId) {
        // With a null parent, the root's layout attributes are not applied; the popup itself is
        // sized WRAP_CONTENT.
        return ((LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutId, null);
    }

    public static BaseWindow createWindowById(WindowId windowId) {
        switch (windowId) {
            case MainLogin:
                return new MainLoginWindow();
            case EmailLogin:
                return new EmailLoginWindow();
            case Register:
                return new RegisterWindow();
            case BindAccount:
                return new BindAccountWindow();
            case BindAccountWithEmail:
                return new BindAccountWithEmailWindow();
            case ResetPassword:
                return new ResetPasswordWindow();
            case ChangePassword:
                return new ChangePasswordWindow();
            case SwitchAccount:
                return new SwitchAccountWindow();
            case UserCenter:
                return new UserCenterWindow();
            case SwitchToBoundAccount:
                return new SwitchToBoundAccountWindow();
            case AccountMismatch:
                return new AccountMismatchWindow();
        }
        // Any id without a case returns null.
        return null;
    }

    /**
     * A hook for subclasses; the base version does nothing.
     */
    public void reload() {

    }

    @Override
    public void showAtLocation(View view, int gravity, int x, int y) {
        super.showAtLocation(view, gravity, x, y);

        this.reload();
    }

    @Override
    public void dismiss() {
        // A dismiss with no pending operation goes through back() instead, so the window stays
        // open when back() refuses.
        if (!this.operation.equals(Operation.None)) {
            super.dismiss();
            this.setOperation(Operation.None);
        }
        else {
            this.back();
        }
    }

    protected void back() {
        // Closing is refused when this is the only window on the stack and the subclass does not
        // allow the user to close it. The operation is set before the pop, so a dismiss() that
        // follows goes straight to PopupWindow.
        if (WindowManager.getInstance().getStackSize() > 1 || this.canBeClosedByUser()) {
            this.setOperation(Operation.Back);
            WindowManager.getInstance().popWindow();
        }
    }

    /**
     * Setting Hide first makes the dismiss() below close the window without touching the stack.
     */
    protected void hide() {
        this.setOperation(Operation.Hide);
        this.dismiss();
    }

    protected boolean canBeClosedByUser() {
        return false;
    }

    private synchronized void setOperation(Operation value) {
        this.operation = value;
    }
}
