/*
 * Base for the library's dialogs, tying each one to an AndroidX lifecycle and to the DialogManager
 * singleton. The constructor registers the dialog with the manager and moves its lifecycle to
 * CREATED. show either parks the dialog in the manager's hiding list while audio or float
 * streaming is active, or displays it and moves the lifecycle to STARTED. release dismisses and
 * moves to DESTROYED. Subclasses build their views through initView and initTextView, and can call
 * setDialogStyle for a full-screen, transparent window.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogManager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NavigationBarUtil;

public abstract class GSSDialog extends Dialog implements LifecycleOwner {

    /**
     * Tag read and set by callers; it stays BASE unless changed, as GameNoticeDialog does by
     * setting WEB.
     */
    private TYPE type = TYPE.BASE;

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public enum TYPE {
        BASE,
        WEB,
        NORMAL
    }


    /**
     * Created in the constructor, so getLifecycle never returns null; the state goes CREATED, then
     * STARTED when show actually displays, then DESTROYED on release.
     */
    private final LifecycleRegistry lifecycleRegistry;

    public GSSDialog(Context context, int themeResId) {
        super(context, themeResId);
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        DialogManager.getInstance().registerDialog(this);
    }

    @Override
    public void show() {
        // 音频或悬浮窗推流状态下不直接显示，加入待显示列表
        if (GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio || GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
            // When the dialog is deferred, super.show is not called and the lifecycle is left at
            // CREATED until it is shown later.
            DialogManager.getInstance().addHidingList(this);
            return;
        }
        // The window goes through focusNotAle before super.show and through clearFocusNotAle only
        // after the navigation bar is hidden; keep these calls in this order around super.show.
        NavigationBarUtil.focusNotAle(getWindow());
        super.show();
        if (isHideNavigationBar()) {
            NavigationBarUtil.hideNavigationBar(getWindow());
        }
        NavigationBarUtil.clearFocusNotAle(getWindow());

        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    //是否隐藏底部导航栏
    protected boolean isHideNavigationBar() {
        // Subclasses return false here to keep the navigation bar visible after show.
        return true;
    }

    /**
     * Resolves text by string key through the LanguageUtils singleton rather than by resource id.
     */
    public String getString(String keyID) {
        return LanguageUtils.getInstance().getString(keyID);
    }


    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }


    /**
     * Unlike dismiss, this also moves the lifecycle to DESTROYED, which lifecycle observers treat
     * as the end of the dialog.
     */
    public void release() {
        dismiss();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    /**
     * 设置全屏样式
     */
    protected void setDialogStyle() {
        Window window = getWindow();
        if (window != null) {
            // The full-screen flag hides the status bar, and the zero padding and transparent
            // decor background let the content reach the window edges.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            //Dialog适配刘海屏
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // From Android P on, short-edges cutout mode lets the layout extend into the display
            // cutout, and the system UI flags lay the content out behind the system bars while
            // keeping insets stable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams wLayoutParams = window.getAttributes();
                wLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(wLayoutParams);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            // The MATCH_PARENT width and height set above take effect only when the attributes are
            // applied here.
            window.setAttributes(layoutParams);
        }
    }

    protected abstract void initView(Context context);

    protected abstract void initTextView();
}
