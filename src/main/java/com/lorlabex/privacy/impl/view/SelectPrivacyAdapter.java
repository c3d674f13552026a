/*
 * Supplies the rows of the privacy selection list: each row is a tick box with a check mark drawn
 * over it and a message of up to two lines beside it. The adapter keeps its rows in mData and
 * creates one fixed-size RelativeLayout per row. SelectPrivacyHolder builds the child views once,
 * while bindHolder only sets the tick visibility and text for the current data. The holder is the
 * tick box's click listener; the selected state lives in SelectPrivacyData and is changed by the
 * list's owner.
 */
package com.lorlabex.privacy.impl.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectPrivacyAdapter extends KGAdapter<SelectPrivacyAdapter.SelectPrivacyHolder> {

    /**
     * Starts empty so getData and onBindViewHolder work before any data is set; getData returns
     * this same list object.
     */
    private List<SelectPrivacyData> mData = new ArrayList<>();

    @Override
    public List<SelectPrivacyData> getData() {
        return mData;
    }

    @NonNull
    @Override
    public SelectPrivacyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout rootRl = new RelativeLayout(parent.getContext());
        // Every row is 486 by 60 design units; viewType is ignored, so all rows share one layout.
        rootRl.setLayoutParams(new RelativeLayout.LayoutParams(realSize(486), realSize(60)));
        // setAdapter returns the holder itself, linking it back to this adapter.
        return new SelectPrivacyHolder(rootRl).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectPrivacyHolder holder, int position) {
        // Binding only refreshes state and text, since the views were built in the holder
        // constructor.
        SelectPrivacyData data = mData.get(position);
        holder.bindHolder(data, position);
    }

    private int realSize(float designXSize) {
        return ScaleUtil.INSTANCE().realSize(designXSize);
    }

    private float realSizeF(float designXSize) {
        return ScaleUtil.INSTANCE().realSizeF(designXSize);
    }

    /**
     * An inner, not static, class so its constructor can use the adapter's realSize and realSizeF.
     */
    public class SelectPrivacyHolder extends KGHolder<SelectPrivacyHolder> implements View.OnClickListener {

        private final ImageView checkIv;
        private final TextView  messageTv;
        /**
         * Public so click handlers can tell a tick box click from clicks on other views in the
         * row.
         */
        public final  ImageView selectIvBg;

        public SelectPrivacyHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout rootRl = (RelativeLayout) itemView;
            Context        context = itemView.getContext();
            selectIvBg = new ImageView(context);
            selectIvBg.setScaleType(ImageView.ScaleType.FIT_XY);
            selectIvBg.setId(VTools.getId());
            RelativeLayout.LayoutParams selectBgParams = new RelativeLayout.LayoutParams(realSize(35), realSize(35));
            selectBgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            rootRl.addView(selectIvBg, selectBgParams);
            ImgLoader.load("android_asset://sdk-privacy-policy/sdk__select_privacy_bg.png")
                     .asDrawable()
                     .size(selectBgParams.width, selectBgParams.height)
                     .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                         @Override
                         public int[] getDivX(int width) {
                             int div = width / 2;
                             return new int[]{div - 1, div};
                         }
                         @Override
                         public int[] getDivY(int height) {
                             int div = height / 2;
                             return new int[]{div - 1, div};
                         }
                     })
                     .into(selectIvBg);
            // The holder itself receives tick box clicks.
            selectIvBg.setOnClickListener(this);

            checkIv = new ImageView(context);
            RelativeLayout.LayoutParams checkIvParams = new RelativeLayout.LayoutParams(realSize(40), realSize(35));
            // Same vertical centring and left edge as the box, and added after it, so the tick is
            // drawn on top of the box.
            checkIvParams.addRule(RelativeLayout.CENTER_VERTICAL);

            rootRl.addView(checkIv, checkIvParams);
            ImgLoader.load("android_asset://sdk-privacy-policy/sdk__green_tick.png").into(checkIv);

            messageTv = new TextView(context);
            messageTv.setId(VTools.getId());
            messageTv.setMaxLines(2);
            messageTv.setGravity(Gravity.CENTER_VERTICAL);
            messageTv.setPadding(realSize(10), 0, realSize(30), 0);
            messageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(22));
            messageTv.setTextColor(Color.rgb(173, 164, 147));
            RelativeLayout.LayoutParams messageTvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, realSize(60));
            // Placed to the right of the box by id, which is why selectIvBg gets an id first.
            messageTvParams.addRule(RelativeLayout.RIGHT_OF, selectIvBg.getId());
            rootRl.addView(messageTv, messageTvParams);
        }

        public void bindHolder(SelectPrivacyData data, int position) {
            // INVISIBLE hides the tick while keeping its place in the row.
            checkIv.setVisibility(data.getSelectStatus() ? View.VISIBLE : View.INVISIBLE);
            messageTv.setText(data.getMessage());
        }
    }

    public static class SelectPrivacyData {
        /**
         * Defaults to false, so each row starts unticked until set.
         */
        private boolean selectStatus;
        private String  message;
        /**
         * Carried with the row but not shown by bindHolder.
         */
        private String  link;

        public boolean getSelectStatus() {
            return selectStatus;
        }
        public void setSelectStatus(boolean selectStatus) {
            this.selectStatus = selectStatus;
        }
        public String getMessage() {
            return message;
        }
        public void setMessage(String message) {
            this.message = message;
        }
        public String getLink() {
            return link;
        }
        public void setLink(String link) {
            this.link = link;
        }
    }
}
