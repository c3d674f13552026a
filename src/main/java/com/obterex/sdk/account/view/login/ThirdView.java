/*
 * Builds a horizontal row of equal-width, centred clickable icons loaded by URL. createView must
 * run first, since it stores the context and creates the row that addThird uses. Each addThird
 * call then appends one weighted cell.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

public class ThirdView {
    Context context;

    LinearLayout rootView;
    /**
     * Scales the row height and icon size through realSize.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    public LinearLayout createView(final Context context) {
        this.context = context;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(56)));
        return rootView;
    }

    /**
     * Each cell has weight 1 with MATCH_PARENT width, so the cells split the row equally; e.g.
     * three calls give three thirds. If createView was not called first, the cell is built but
     * never attached.
     */
    public void addThird(final String url, final int gravity,  View.OnClickListener listener) {
        LinearLayout itemLinear = new LinearLayout(context);
        itemLinear.setGravity(gravity);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemParams.weight = 1;
        if (rootView != null) {
            rootView.addView(itemLinear, itemParams);
        }
        ImageView thirdView = new ImageView(context);
        // The icon is a fixed 56 by 56 design-unit square, matching the row height, and is placed
        // inside its cell by the given gravity.
        LinearLayout.LayoutParams thirdParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(56), funSizeAdapter.realSize(56));
        ImgLoader.load(url).into(thirdView);
        itemLinear.addView(thirdView, thirdParams);
        thirdView.setOnClickListener(listener);
    }
}
