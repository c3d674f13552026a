package com.lorlabex.privacy;

import android.view.View;
import android.widget.TextView;

import com.obterex.host.HostSupport;

import java.util.List;

/** Finds shown views in the host window, as a player would see them. */
public final class Views {

    private Views() {
    }

    public static <T extends View> T one(View root, Class<T> type) {
        List<T> found = HostSupport.views(root, type, true);
        // Takes the last match, so with two views of a type shown it returns the one found later
        // in the tree.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The last shown text view with exactly this text. */
    public static TextView text(View root, String text) {
        TextView found = null;
        for (TextView tv : HostSupport.views(root, TextView.class, true)) {
            if (text.contentEquals(tv.getText())) found = tv;
        }
        if (found == null) throw new AssertionError("no view with text " + text);
        return found;
    }

    public static void click(View view) throws InterruptedException {
        view.performClick();
        // Settles 300 ms so what the click posts has run before the caller checks.
        HostSupport.settle(300);
    }
}
