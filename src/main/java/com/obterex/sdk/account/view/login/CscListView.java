/*
 * Shows a list of country calling codes in a white, rounded, scroll-bar-free ListView. setData
 * wraps the given list in a new adapter. Each row shows the code, prefixed with "+", at the start
 * edge, the country name at the end edge, and a thin divider line along its bottom. Row views are
 * built once and then reused, with a ViewHolder kept in each row's tag.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPConfig;

import java.util.List;

public class CscListView extends ListView {
    FunSizeAdapter funSizeAdapter;

    public CscListView(Context context) {
        super(context);
        // Row heights, margins and the corner radius all go through realSize on this adapter.
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        initView();
    }

    private void initView() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // A white rectangle with 20-unit rounded corners serves as the list's background.
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        setBackground(gradientDrawable);
        // The built-in divider is turned off because each row draws its own bottom line.
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setFastScrollEnabled(false);
    }

    /**
     * Each call installs a fresh adapter over the given list.
     */
    public void setData(List<FPConfig.CscCountry> frontCountries) {
        setAdapter(new CscAdapter(frontCountries));
    }

    public class CscAdapter extends BaseAdapter {

        /**
         * Holds the caller's list by reference; positions in the ListView index straight into it.
         */
        private final List<FPConfig.CscCountry> cscCountries;

        public CscAdapter(List<FPConfig.CscCountry> cscCountries) {
            this.cscCountries = cscCountries;
        }

        @Override
        public int getCount() {
            // The row count is the list size, so an empty list shows no rows.
            return cscCountries.size();
        }

        @Override
        public Object getItem(int position) {
            // Callers read rows by position from their own list, since getItem yields null and
            // getItemId yields 0 for every row.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FPConfig.CscCountry country = cscCountries.get(position);
            View mainView;
            ViewHolder viewHolder;
            // With no view to recycle, builds a row and its holder once. Otherwise it reuses the
            // recycled row and fetches the holder from its tag, so only the texts change below.
            if (convertView == null) {
                final RelativeLayout layout = new RelativeLayout(getContext());
                mainView = layout;
                // Each row is the full width and 80 units tall.
                mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80)));
                viewHolder = new ViewHolder();
                viewHolder.cscText = new TextView(getContext());
                viewHolder.nameText = new TextView(getContext());
                viewHolder.cscText.setTextColor(Color.parseColor("#FF001111"));
                viewHolder.cscText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                viewHolder.cscText.setGravity(Gravity.CENTER);
                // Keeps this cell laid out left-to-right even when the list is laid out
                // right-to-left.
                viewHolder.cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                RelativeLayout.LayoutParams cscTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                cscTextLayoutParams.setMarginStart(funSizeAdapter.realSize(30));
                layout.addView(viewHolder.cscText, cscTextLayoutParams);
                viewHolder.nameText.setTextColor(Color.parseColor("#FF001111"));
                viewHolder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                viewHolder.nameText.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams nameTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                nameTextLayoutParams.setMarginEnd(funSizeAdapter.realSize(30));
                // The name is pinned to the end edge with a 30-unit end margin, opposite the
                // code's 30-unit start margin.
                nameTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layout.addView(viewHolder.nameText, nameTextLayoutParams);
                viewHolder.line = new View(getContext());
                // The row divider is one raw pixel high, not scaled by realSize, and sits on the
                // row's bottom edge.
                RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                viewHolder.line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
                layout.addView(viewHolder.line, lineLayoutParams);
                // The holder stored here is what the recycling branch reads back with getTag.
                mainView.setTag(viewHolder);
            } else {
                mainView = convertView;
                viewHolder = (ViewHolder) mainView.getTag();
            }
            viewHolder.nameText.setText(country.name);
            // Prefixes the code with a plus sign, so a csc of 44 shows as "+44".
            String csc = "+" + country.csc;
            viewHolder.cscText.setText(csc);
            return mainView;
        }

        class ViewHolder {
            TextView cscText;
            TextView nameText;
            View line;
        }
    }


}
