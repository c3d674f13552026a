/*
 * Builds a translucent overlay with two buttons that call FPCrashActivity.doCrash or doANR
 * directly when tapped. A static set tracks the overlays currently attached to a window, so
 * removeAll can detach them from their parents. Equality is based on the hosting Context, so the
 * set holds at most one overlay per activity.
 */
package com.obterex.sdk.crash.test;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class FPCrashView extends RelativeLayout implements View.OnClickListener {
    private final TextView tvCrash;
    private final TextView tvAnr;


    /**
     * Entries are added in onAttachedToWindow and removed in onDetachedFromWindow. Because
     * equality follows the Context, a second overlay in the same activity does not add a new
     * entry.
     */
    private static final Set<FPCrashView> SHOW_LIST = new HashSet<>();

    public FPCrashView(Context context, int width, int height) {
        super(context);

        // Example: a content height of 1920 gives a 960-pixel top margin, placing both buttons at
        // the vertical middle.
        int margin = height/2;

        tvCrash = new TextView(context);
        tvCrash.setId(View.generateViewId());
        tvCrash.setGravity(Gravity.START);
        tvCrash.setBackgroundColor(Color.argb(50, 255, 255, 255));
        tvCrash.setText("Do Crash");
        tvCrash.setPadding(20, 15, 20, 15);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lp.topMargin = margin;
        lp.leftMargin = 50;
        lp.rightMargin = 50;
        addView(tvCrash, lp);

        tvAnr = new TextView(context);
        tvAnr.setId(View.generateViewId());
        tvAnr.setGravity(Gravity.START);
        tvAnr.setBackgroundColor(Color.argb(50, 255, 255, 255));
        tvAnr.setText("Do ANR");
        tvAnr.setPadding(20, 15, 20, 15);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // END_OF needs tvCrash to have a real id, which is why generateViewId is called before
        // this rule is added.
        lp.addRule(END_OF, tvCrash.getId());
        lp.topMargin = margin;
        lp.leftMargin = 50;
        lp.rightMargin = 50;
        addView(tvAnr, lp);

        tvCrash.setOnClickListener(this);
        tvAnr.setOnClickListener(this);

    }

    public static void removeAll() {
        // removeView detaches the view, which removes it from SHOW_LIST, so iterate over a copy
        for (FPCrashView crashView : new ArrayList<>(SHOW_LIST)) {
            if (crashView.getParent() instanceof ViewGroup)
                ((ViewGroup) crashView.getParent()).removeView(crashView);
        }

        // Clears entries whose parent was not a ViewGroup and so were not removed by the loop.
        SHOW_LIST.clear();
    }


    @Override
    public void onClick(View v) {
        // Clicks arrive on the UI thread, so the crash or the sleep takes effect immediately on
        // the main thread.
        if (v == tvCrash) {
            FPCrashActivity.doCrash();
        } else if (v == tvAnr) {
            FPCrashActivity.doANR();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FPCrashView)) return false;
        FPCrashView that = (FPCrashView) o;
        return Objects.equals(getContext(), that.getContext());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SHOW_LIST.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SHOW_LIST.remove(this);
    }
}
