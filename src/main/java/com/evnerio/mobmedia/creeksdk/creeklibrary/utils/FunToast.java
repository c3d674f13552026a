/*
 * Shows a toast with a custom layout. The int overloads look up the string resource, and every
 * overload ends in showToast with Toast.LENGTH_SHORT or LENGTH_LONG. showToast inflates the
 * layout, sets the message text and shows the view through SafeToast with bottom gravity.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.toast.SafeToast;

public class FunToast {

    public static void showShortToast(Context context, int resources) {
        showShortToast(context, context.getString(resources));
    }

    public static void showShortToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, int resources) {
        showLongToast(context, context.getString(resources));
    }

    public static void showLongToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String msg, int type) {
        View textEntryView = LayoutInflater.from(context).inflate(R.layout.gss_res_toast_layout, null);
        TextView toast_msg = (TextView) textEntryView.findViewById(R.id.durec_toast_msg);
        toast_msg.setText(msg);
        // The toast is built on the application context, while the layout is inflated with the
        // given context. The vertical offset is 50 passed through Utils.dp2px.
        SafeToast toast = SafeToast.makeText(context.getApplicationContext(), textEntryView, type);
        toast.setGravity(Gravity.BOTTOM, 0, Utils.dp2px(context, 50.0F));
        toast.show();
    }
}
