package com.lorlabex.privacy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterex.host.HostSupport;

import java.util.ArrayList;
import java.util.List;

/** Finds shown views in the host window, as a player would see them. */
public final class Views {

    private Views() {
    }

    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && view.isShown()) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    public static <T extends View> T one(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The last shown text view with exactly this text. */
    public static TextView text(View root, String text) {
        TextView found = null;
        for (TextView tv : all(root, TextView.class)) {
            if (text.contentEquals(tv.getText())) found = tv;
        }
        if (found == null) throw new AssertionError("no view with text " + text);
        return found;
    }

    public static void click(View view) throws InterruptedException {
        view.performClick();
        HostSupport.settle(300);
    }
}
