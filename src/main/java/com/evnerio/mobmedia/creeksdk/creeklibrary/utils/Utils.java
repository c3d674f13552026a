/*
 * Helpers for turning request bodies into text, converting between dp and px, reading the screen
 * size, stripping whitespace, sizing a factor by message length and building scale animations
 * between two rectangles.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.ScaleAnimation;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

import okio.Buffer;

public class Utils {

  /**
   * Writes the body into an in-memory buffer and decodes it as UTF-8; null gives an empty string,
   * and a write error gives the literal "did not work".
   */
  public static String bodyToString(final RequestBody request) {
    try {
      final RequestBody copy = request;
      final Buffer buffer = new Buffer();
      if (copy != null) {
        copy.writeTo(buffer);
      } else {
        return "";
      }
      return buffer.readUtf8();
    } catch (final IOException e) {
      return "did not work";
    }
  }

  public static int dp2px(Context context, float dp) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics()));
  }

  /**
   * Adding 0.5 before truncation rounds to the nearest value: at density 3, 100 px is 33.3 and
   * becomes 33, while 101 px is 33.7 and becomes 34.
   */
  public static int px2dp(Context context, float pxValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (pxValue / scale + 0.5f);
  }

  public static int getDeviceWidth(Context context) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return displayMetrics.widthPixels;
  }

  public static int getDeviceHeight(Context context) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return displayMetrics.heightPixels;
  }

  public static String replaceBlank(String str) {
    String dest = "";
    if (str != null) {
      // "\\s*" alone already matches every run of whitespace, so all of it is removed: "a b\tc\n"
      // becomes "abc", and null gives "".
      Pattern p = Pattern.compile("\\s*|\t|\r|\n");
      Matcher m = p.matcher(str);
      dest = m.replaceAll("");
    }
    return dest;
  }

  /**
   * Adds 0.01 per character: 20 characters give 1.3, 50 give 1.7, 99 give 2.19, and 100 or more
   * give exactly 2.
   */
  public static float getDanmuFactor(String msg) {
    if (TextUtils.isEmpty(msg)) {
      return 1;
    } else if (msg.length() < 50) {
      return 1.1f + (msg.length() * 0.1f) / 10;
    } else if (msg.length() < 100) {
      return 1.2f + (msg.length() * 0.1f) / 10;
    } else {
      return 2;
    }
  }

  /**
   * Each pivot p solves p(1 - s) = offset for the scale s. Toward full screen, the scaled right
   * and bottom edges land on toRect's. Back from it, the starting left and top edges sit at
   * fromRect's. The two rectangles need different widths and heights so that 1 - s is not zero.
   */
  public static ScaleAnimation scaleAnim(boolean isToFullScreen, Rect fromRect, Rect toRect) {
    float fromWidthScale = toRect.width() * 1.0f / fromRect.width();
    float fromHeightScale = toRect.height() * 1.0f / fromRect.height();
    float toWidthScale = 1.0f / fromWidthScale;
    float toHeightScale = 1.0f / fromHeightScale;
    if (isToFullScreen) {
      float pivotX = (toRect.right - fromRect.left - fromRect.width() * fromWidthScale) / (1
          - fromWidthScale);
      float pivotY = (toRect.bottom - fromRect.top - fromRect.height() * fromHeightScale) / (1
          - fromHeightScale);
      ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, fromWidthScale, 1.0f, fromHeightScale,
          pivotX, pivotY);
      return scaleAnimation;
    } else {
      float pivotX = (fromRect.left - toRect.left) / (1 - toWidthScale);
      float pivotY = (fromRect.top - toRect.top) / (1 - toHeightScale);
      ScaleAnimation scaleAnimation = new ScaleAnimation(toWidthScale, 1.0f, toHeightScale, 1.0f,
          pivotX, pivotY);
      return scaleAnimation;
    }
  }
}
