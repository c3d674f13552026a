/*
 * Abstract full-screen share panel whose concrete class,
 * com.lorlabex.sharesdk.view.KGShareViewImpl, is loaded by name. show tags the panel with
 * KGShareSDK's window group and identifier and slides it up over the activity's content view.
 * Subclasses build their content in initView, which runs on attach, and size it through a scale
 * captured once at construction.
 */
package com.lorlabex.sharesdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.Map;

import org.json.JSONArray;

public abstract class KGShareView extends KGViewGroup implements ICalRealScale {

    private float   curScale;

    public static void show(final JSONArray jsonArray, final Map<String, Object> params) {
        ViewGroup containerView = KGTools.getActivityContentView(KGTools.getActivity());
        // View.post runs the body on the UI thread after pending layout, so getHeight returns the
        // laid-out container height. The loaded class needs an (Activity, JSONArray, Map)
        // constructor. Any failure, including a missing class, is caught as Throwable and logged.
        containerView.post(() -> {
            try {
                // The concrete view lives in a separate module and is loaded by name
                KGShareView shareView = (KGShareView) Class
                        .forName("com.lorlabex.sharesdk.view.KGShareViewImpl")
                        .getConstructor(Activity.class, JSONArray.class, Map.class)
                        .newInstance(KGTools.getActivity(), jsonArray, params);

                shareView.setWindowGroup(KGShareSDK.WINDOW_GROUP_ID);

                // Matches the identifier that KGShareSDK passes to closeWindow for
                // closeShareWindow.
                shareView.setWindowIdentifier(KGShareView.class.getName());
                // The panel starts offset by the container's full height and moves to 0 over 200
                // ms, so it enters from the bottom edge.
                Animation animation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, containerView.getHeight(), Animation.ABSOLUTE, 0f);
                animation.setDuration(200L);
                animation.setRepeatCount(0);
                animation.setFillAfter(false);
                shareView.startAnimation(animation);

                FrameLayout.LayoutParams params1 =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                containerView.addView(shareView, params1);
            } catch (Throwable e) {
                KGLog.e(KGShareSDK._TAG, "[KGShareView|show]==> show share view failed", e);
            }
        });
    }


    public KGShareView(Activity ctx) {
        super(ctx);
        // Computed once, so later display changes do not update it. realSize with scale 1.5 and
        // 10.3 gives 15 after truncation toward zero.
        curScale = calculateScale();
    }

    protected abstract void initView();

    @Override
    protected void onAttached() {
        initView();
    }

    @Override
    public int realSize(float n) { return (int) (curScale * n); }

    @Override
    public float realSizeF(float n) { return curScale * n; }

    @Override
    public float currentScale() { return curScale; }
}
