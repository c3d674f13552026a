/*
 * Measures and reports the soft keyboard height from changes in a root view's visible display
 * frame. calculateHeight registers a one-time measurement, which is cached in static fields and
 * saved through BehaviorControllerConfig. getSoftKeyBoardHeight reads that value back.
 * SoftKeyboardStateHelper reports open and closed states on every layout, and
 * updateSoftInputMethod changes a window's soft input mode.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class SoftKeyBoardUtil {

  private static int rootViewVisibleHeight;
  private static int softKeyBoardHeight = 0;

  /**
   * The first layout records the visible height as the baseline. A later layout that shrinks it by
   * more than 200 px stores the difference minus the navigation bar height. Example: baseline 2000
   * and visible 1200 give 800 - 100 = 700. After that the listener stays registered but returns at
   * once.
   */
  public static void calculateHeight(final Context context, final  View rootView) {

    ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (0 != softKeyBoardHeight) {
          return;
        }

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        int visibleHeight = r.height();

        //首次记录可视区域高度
        if (0 == rootViewVisibleHeight) {
          rootViewVisibleHeight = visibleHeight;
          return;
        }
        //判断 view 可视区域高度是否有改变
        if(rootViewVisibleHeight == visibleHeight) {
          return;
        }

        // Drops of 200 px or less, and any growth, are ignored, so small layout changes are not
        // taken for a keyboard.
        if(rootViewVisibleHeight - visibleHeight > 200) {
          softKeyBoardHeight = rootViewVisibleHeight - visibleHeight;
          softKeyBoardHeight -= DeviceUtils.getNavigationBarHeight(context);
          //保存键盘高度到 SharePre
          BehaviorControllerConfig.getInstance(context).saveKeyboardHeight(softKeyBoardHeight);
        }
      }
    };

    rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

  }

  /**
   * The cached value comes first, then the saved value. If neither is set, it returns two fifths
   * of the screen height, for example 800 for a 2000 px screen. That default is not cached, so the
   * next call reads the saved value again.
   */
  public static int getSoftKeyBoardHeight(Context context) {
    if( 0 != softKeyBoardHeight) {
      return softKeyBoardHeight;
    }

    //获取保存的键盘高度
    softKeyBoardHeight = BehaviorControllerConfig.getInstance(context).getKeyboardHeight();
    if( 0 == softKeyBoardHeight) {
      //默认值 : 屏幕高度的2/5
      int screenHeight = getScreenSize(context)[1];
      return 2 * screenHeight/5;
    }

    return softKeyBoardHeight;
  }

  /**
   *
   * @param context
   * @return index0 : screen width, index1 : screen height
   */
  public static int[] getScreenSize(Context context) {
    int[] screenSizes =  new int[2];
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    screenSizes[0] = dm.widthPixels;
    screenSizes[1] = dm.heightPixels;
    return screenSizes;
  }

  /**
   * 键盘显示状态监听
   */
  public interface SoftKeyboardStateListener {
    void onSoftKeyboardOpened(int keyboardHeight);

    void onSoftKeyboardClosed();
  }

  /**
   * Fires on every global layout, so the listener can get repeated open or closed calls. The
   * keyboard counts as open when the part of the root view below the visible frame is more than a
   * third of its height. Example: root 2400 and frame bottom 1500 give 900 > 800, so
   * onSoftKeyboardOpened(900) is called.
   */
  public static void SoftKeyboardStateHelper(final View activityRootView, final SoftKeyboardStateListener listener) {
    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        int rootHeight = activityRootView.getRootView().getHeight();
        int heightDiff = rootHeight - r.bottom;
        boolean isOpen = heightDiff > rootHeight/3;
        if (isOpen) {
          listener.onSoftKeyboardOpened(heightDiff);
        } else {
          listener.onSoftKeyboardClosed();
        }
      }
    });
  }

  /**
   * 更改窗口的软键盘模式
   * @param activity
   * @param mode
   */
  public static void updateSoftInputMethod(Activity activity, int mode) {
    // Does nothing for a finishing activity or an unchanged mode, so setAttributes is only called
    // when the mode actually changes.
    if (activity.isFinishing())
      return;
    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
    if (params.softInputMode == mode)
      return;
    params.softInputMode = mode;
    activity.getWindow().setAttributes(params);
  }
}
