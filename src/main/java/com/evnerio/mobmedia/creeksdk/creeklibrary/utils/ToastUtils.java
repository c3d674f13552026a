/*
 * Shows short and long toasts through a helper. It also builds a custom short toast near the
 * bottom of the screen, with its horizontal position following an anchor view.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.toast.SafeToast;

public class ToastUtils {

  public static void toastShort(Context context, String msg) {
    FunToast.showShortToast(context, msg);
  }

  public static void toastLong(Context context, String msg) {
    FunToast.showLongToast(context, msg);
  }

  public static void debugToastShort(Context context, String msg) {
  }

  public static void debugToastLong(Context context, String msg) {
  }

  public static void toastVideoCenter(Context context, View dancer, String msg) {
    showToast(context, dancer, msg);
  }

  /**
   * The x offset is the anchor's centre minus half the root view's right edge. With the root
   * ending at 1080 and the anchor spanning 100 to 300, the centre 200 gives -340. A null anchor,
   * or one with no visible part, leaves the offset at 0.
   */
  public static void showToast(Context context, View anchorView, String msg) {
    View root = LayoutInflater.from(context).inflate(R.layout.gss_res_toast_layout, null);
    TextView textView = root.findViewById(R.id.durec_toast_msg);
    textView.setText(msg);
    Rect anchorRect = new Rect();
    boolean isAnchor = anchorView != null && anchorView.getGlobalVisibleRect(anchorRect);
    int halfWidth = 0;
    if (isAnchor && anchorView != null) {
      int screenHalfWidth = anchorView.getRootView().getRight() / 2;
      int anchorCenterLeft = (anchorRect.right - anchorRect.left) / 2 + anchorRect.left;
      if (anchorCenterLeft < screenHalfWidth) {
        halfWidth = -(screenHalfWidth - anchorCenterLeft);
      }
      if (anchorCenterLeft >= screenHalfWidth) {
        halfWidth = anchorCenterLeft - screenHalfWidth;
      }
    }
    // Half the system status bar height is subtracted from the x offset; if the framework
    // dimension is not found, it stays 0.
    int statusBarHeight = 0;
    int resourceId = context.getApplicationContext().getResources()
        .getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight =
          context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
    }
    SafeToast toast = SafeToast
        .makeText(context.getApplicationContext(), root, Toast.LENGTH_SHORT);
    // The y offset places the toast 50 dp above the bottom edge.
    toast.setGravity(Gravity.BOTTOM, (int) (halfWidth - statusBarHeight / 2F), Utils.dp2px(context, 50F));
    toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    toast.show();
  }

}
