/*
 * Shows recommended channels in a RecyclerView and keeps one row drawn as selected. The selection
 * lives in two places: selectedPosition, and itemViewLast, the row view last drawn as selected.
 * bindData draws each row from selectedPosition, while a tap redraws the tapped row and the old
 * itemViewLast directly, then updates both fields. A tap reaches ChannelSelectListener unless its
 * channel id equals that of the channel currently held by the home view model. setData moves the
 * selection to the first row, and resetItemView clears it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.live;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.RoundImageView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveRecListAdapter extends RecyclerView.Adapter<LiveRecListAdapter.ItemHolder> {


    private List<ChannelInfoBean> dataList = new ArrayList<>();
    /**
     * The recycled view last drawn as selected, so by now it may show a different item. It stays
     * null until a row at selectedPosition is bound or a row is tapped.
     */
    private View itemViewLast = null;
    /**
     * Adapter position of the selected row. It is 0 at start and after setData, and NO_POSITION
     * after resetItemView, which no bound row can match.
     */
    private int selectedPosition = 0;
    private ChannelSelectListener channelSelectListener;

    public void setChannelSelectListener(ChannelSelectListener channelSelectListener) {
        this.channelSelectListener = channelSelectListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's XML layout_* attributes are ignored, and the
        // constructor sets the child sizes in code.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gss_res_new_live_list_item_view, null,
                false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bindData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView gss_id_live_item_left_j;
        private RoundImageView gss_id_live_item_head;
        private View gss_id_live_item_bor;
        private RoundImageView gss_id_live_item_img;
        private ImageView gss_id_live_item_gif;
        private View gss_id_live_item_mask;
        private LinearLayout gss_id_live_item_cname_lin;
        private TextView gss_id_live_item_cname;
        private TextView gss_id_live_item_name;
        private TextView gss_id_live_item_views;
        private FrameLayout gss_id_live_item_img_par;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            gss_id_live_item_left_j = itemView.findViewById(R.id.gss_id_live_item_left_j);
            gss_id_live_item_head = itemView.findViewById(R.id.gss_id_live_item_head);
            gss_id_live_item_bor = itemView.findViewById(R.id.gss_id_live_item_bor);
            gss_id_live_item_img = itemView.findViewById(R.id.gss_id_live_item_img);
            gss_id_live_item_gif = itemView.findViewById(R.id.gss_id_live_item_gif);
            gss_id_live_item_mask = itemView.findViewById(R.id.gss_id_live_item_mask);
            gss_id_live_item_cname_lin = itemView.findViewById(R.id.gss_id_live_item_cname_lin);
            gss_id_live_item_cname = itemView.findViewById(R.id.gss_id_live_item_cname);
            gss_id_live_item_name = itemView.findViewById(R.id.gss_id_live_item_name);
            gss_id_live_item_views = itemView.findViewById(R.id.gss_id_live_item_views);
            gss_id_live_item_img_par = itemView.findViewById(R.id.gss_id_live_item_img_par);


            // item height is a quarter of the screen height minus fixed margins, width keeps a 140:76 ratio
            int margin = Resources.getSystem().getDisplayMetrics().heightPixels;
            // Uses the full display height, computed once per holder. Example: on a 2400 px screen
            // at density 3, 24dp and 34dp are 72 px and 102 px, so the height is (2400 - 174) / 4
            // = 556 px.
            margin = (int) ((margin - SmartUtil.dp2px(24) - SmartUtil.dp2px(34)) / 4d);
            // Continuing the example, 556 * 140 / 76 = 1024.2, so the image is 1024 px wide.
            int w = (int) (margin * 140 / 76d);
            // The border view is 2dp larger than the image in each direction. With the image frame
            // shifted 1dp left and centred vertically, this leaves a 1dp frame showing around the
            // image.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w + SmartUtil.dp2px(2),
                    margin + SmartUtil.dp2px(2));
            gss_id_live_item_bor.setLayoutParams(layoutParams);
            layoutParams = new FrameLayout.LayoutParams(w, margin);
            // The image gets its own params of the same size, without the frame's margin or
            // gravity, so it fills its parent exactly.
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(w, margin);
            layoutParams.leftMargin = SmartUtil.dp2px(1);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            gss_id_live_item_img_par.setLayoutParams(layoutParams);
            gss_id_live_item_img.setLayoutParams(layoutParams1);

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                ChannelInfoBean bean = dataList.get(getAdapterPosition());
                // A null entry in the list makes the tap do nothing.
                if (bean == null)
                    return;

                // Tapping the channel that the home view model already holds does nothing: the
                // highlight does not change and no callback fires.
                ChannelBean.DataBean value = RequestUtils.getHomeViewModel().getChannelInfoData().getValue();
                if (value != null && value.getChannelID().longValue() == bean.getChannelID())
                    return;
                // The tapped row is drawn as selected before the listener is told, so the
                // highlight shows even if the callback changes the data.
                gss_id_live_item_left_j.setVisibility(View.VISIBLE);
                gss_id_live_item_bor.setVisibility(View.VISIBLE);
                gss_id_live_item_mask.setVisibility(View.GONE);
                gss_id_live_item_img.setCornerRadius(Utils.dp2px(v.getContext(), 1));
                if (channelSelectListener != null) {
                    channelSelectListener.onSelectChannel(bean, getAdapterPosition());
                }

                // The old row is un-highlighted by hand rather than through notifyItemChanged. It
                // is skipped when it is the tapped view itself, so the new highlight is not
                // undone.
                if (itemViewLast != null && itemViewLast != v) {
                    ImageView left_j = itemViewLast.findViewById(R.id.gss_id_live_item_left_j);
                    View bg = itemViewLast.findViewById(R.id.gss_id_live_item_bor);
                    View mask = itemViewLast.findViewById(R.id.gss_id_live_item_mask);
                    RoundImageView imageView = itemViewLast.findViewById(R.id.gss_id_live_item_img);
                    if (left_j != null) {
                        left_j.setVisibility(View.INVISIBLE);
                        bg.setVisibility(View.INVISIBLE);
                        mask.setVisibility(View.VISIBLE);
                        imageView.setCornerRadius(Utils.dp2px(itemViewLast.getContext(), 0));
                    }
                }
                itemViewLast = v;
                // Stored so that later binds draw the highlight on this position when rows are
                // recycled or redrawn.
                selectedPosition = getAdapterPosition();
            });
        }

        public void bindData(ChannelInfoBean bean) {
            // Binding the selected position marks that row selected and makes it itemViewLast;
            // setData moves the selection back to the first item.
            if (getAdapterPosition() == selectedPosition) {
                // Recorded here so that a later tap or resetItemView clears this view's highlight
                // even if the user never tapped it.
                itemViewLast = itemView;
                gss_id_live_item_left_j.setVisibility(View.VISIBLE);
                gss_id_live_item_bor.setVisibility(View.VISIBLE);
                gss_id_live_item_mask.setVisibility(View.GONE);
                gss_id_live_item_cname_lin.setBackgroundResource(R.drawable.gss_res_new_live_item_title2_bg);
                gss_id_live_item_img.setCornerRadius(Utils.dp2px(itemView.getContext(), 1));
            } else {
                // Every other row is reset to unselected.
                gss_id_live_item_mask.setVisibility(View.VISIBLE);
                gss_id_live_item_left_j.setVisibility(View.INVISIBLE);
                gss_id_live_item_bor.setVisibility(View.INVISIBLE);
                gss_id_live_item_cname_lin.setBackgroundResource(R.drawable.gss_res_new_live_item_title2_bg);
                // Unselected images have square corners, while selected ones use a 1dp radius.
                // Both branches set the same title background, so only the marker, border, mask
                // and corners differ.
                gss_id_live_item_img.setCornerRadius(Utils.dp2px(itemView.getContext(), 0));
            }

            Glide.with(itemView.getContext()).load(bean.getChannelBanner())
                    .placeholder(R.drawable.gss_res_icon_lives_default)
                    .error(R.drawable.gss_res_icon_lives_default).into(gss_id_live_item_img);

            gss_id_live_item_cname.setText(bean.getChannelName());
            gss_id_live_item_name.setText(bean.getStreamerName());
            // The viewer count is concatenated into a string so that setText receives text.
            gss_id_live_item_views.setText(bean.getViewers() + "");

            // The avatar is circle-cropped, and its placeholder and error images are circular to
            // match.
            Glide.with(itemView.getContext()).load(bean.getStreamerAvatar())
                    .transform(new CircleCrop()).placeholder(R.drawable.gss_res_head_default_circle_image)
                    .error(R.drawable.gss_res_head_default_circle_image)
                    .into(gss_id_live_item_head);
            // The animated icon appears only for streaming channels. It is set to GONE otherwise
            // so a recycled row does not keep it.
            if (bean.isStreaming()) {
                gss_id_live_item_gif.setVisibility(View.VISIBLE);
                // fitCenter applies to bitmap frames and, through WebpDrawableTransformation, to
                // animated WebP drawables. optionalTransform skips resource types that the
                // transformation cannot handle instead of failing.
                Glide.with(itemView.getContext()).load(R.drawable.gss_res_icon_live_right_gif)
                        .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                        .error(R.drawable.gss_resicon_gift_lift_item_error)
                        .optionalTransform(fitCenter)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter)).into(gss_id_live_item_gif);
            } else {
                gss_id_live_item_gif.setVisibility(View.GONE);
            }
        }

    }

    /**
     * One FitCenter instance is shared by the icon requests of every row.
     */
    Transformation<Bitmap> fitCenter = new FitCenter();
    /**
     * Resets the selection to the first row before the list is replaced, so after the redraw row 0
     * is drawn as selected and becomes itemViewLast.
     */
    public void setData(List<ChannelInfoBean> list) {
        selectedPosition = 0;
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends items and keeps the current selection, since existing positions do not move.
     */
    public void addData(List<ChannelInfoBean> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Leaves selectedPosition and itemViewLast unchanged, so the same index is drawn as selected
     * again once new data is set with addData.
     */
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }


    public interface ChannelSelectListener {
        void onSelectChannel(ChannelInfoBean bean, int position);
    }

    /**
     * Setting NO_POSITION makes every later bind draw its row unselected. The current itemViewLast
     * is un-highlighted directly because no redraw is requested, and the field keeps pointing at
     * that view.
     */
    public void resetItemView() {
        selectedPosition = RecyclerView.NO_POSITION;
        if (itemViewLast != null) {
            ImageView left_j = itemViewLast.findViewById(R.id.gss_id_live_item_left_j);
            View bg = itemViewLast.findViewById(R.id.gss_id_live_item_bor);
            View mask = itemViewLast.findViewById(R.id.gss_id_live_item_mask);
            RoundImageView imageView = itemViewLast.findViewById(R.id.gss_id_live_item_img);
            if (left_j != null) {
                left_j.setVisibility(View.INVISIBLE);
                bg.setVisibility(View.INVISIBLE);
                mask.setVisibility(View.VISIBLE);
                imageView.setCornerRadius(Utils.dp2px(itemViewLast.getContext(), 0));
            }
        }
    }
}
