/*
 * Shows a list of channels in a RecyclerView, one row per ChannelInfoBean held in dataList.
 * setData, addData, clear and noteData change that list, then redraw every row with
 * notifyDataSetChanged. ItemHolder fills each row with the banner, the avatar, the names and
 * viewer count, a tip shown when the channel is not streaming, and a strip of coloured tag labels.
 * A tap on a row passes the bean at the holder's current adapter position to the registered
 * OnItemClickListener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.live;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.BorderTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveAllListAdapter extends RecyclerView.Adapter<LiveAllListAdapter.ItemHolder> {


    /**
     * Owned by the adapter: setData and addData copy the given items into it and do not keep the
     * caller's list.
     */
    private List<ChannelInfoBean> dataList = new ArrayList<>();
    /**
     * May be null, in which case taps are ignored. setListener and setOnItemClickListener both
     * write this same field.
     */
    private OnItemClickListener listener;


    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_* attributes on the XML root are not applied
        // against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gss_res_new_live_list_item_view2,
                null, false);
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

    /**
     * Empties the list and redraws, exactly like clear().
     */
    public void noteData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private RoundImageView gss_id_live_item_img;
        private RoundImageView gss_id_live_item_head;
        private TextView gss_id_live_item_name;
        private TextView gss_id_live_item_cname;
        private TextView gss_id_live_item_views;
        private TextView tipTextView;
        private LinearLayout gss_id_live_tag;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            gss_id_live_item_img = itemView.findViewById(R.id.gss_id_live_item_img);
            gss_id_live_item_head = itemView.findViewById(R.id.gss_id_live_item_head);
            gss_id_live_item_name = itemView.findViewById(R.id.gss_id_live_item_name);
            gss_id_live_item_cname = itemView.findViewById(R.id.gss_id_live_item_cname);
            gss_id_live_item_views = itemView.findViewById(R.id.gss_id_live_item_views);
            gss_id_live_tag = itemView.findViewById(R.id.gss_id_live_tag);
            tipTextView = itemView.findViewById(R.id.tv_not_live_tip_text);

            itemView.setOnClickListener(v -> {
                // A row that is being removed or is not yet laid out has no position, and indexing
                // dataList with NO_POSITION would throw.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                if (listener != null) {
                    // The position is read at tap time rather than bind time, so the bean matches
                    // the current list even after items have shifted.
                    listener.onItemClick(dataList.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }

        public void bindData(ChannelInfoBean bean) {
            // A channel id of -1 keeps the row's space but hides its content. VISIBLE is set back
            // explicitly because a recycled view keeps whatever visibility it had last.
            if (bean.getChannelID() == -1) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
            Glide.with(itemView.getContext()).load(bean.getChannelBanner())
                    .placeholder(R.drawable.gss_res_icon_lives_default).error(R.drawable.gss_res_icon_lives_default)
                    .into(gss_id_live_item_img);
            Glide.with(itemView.getContext()).load(bean.getStreamerAvatar()).into(gss_id_live_item_head);

            gss_id_live_item_name.setText(bean.getStreamerName());
            gss_id_live_item_cname.setText(bean.getChannelName());
            gss_id_live_item_views.setText(bean.getViewers());
            // The tip is hidden for a streaming channel and otherwise shows getLts(). Both
            // branches set visibility so that a recycled row does not keep the previous item's
            // state.
            if (bean.isStreaming()) {
                tipTextView.setVisibility(View.GONE);
            } else {
                tipTextView.setText(bean.getLts());
                tipTextView.setVisibility(View.VISIBLE);
            }

            // Old tags are removed first, so a recycled row whose item has none shows no tags.
            gss_id_live_tag.removeAllViews();
            if (bean.getChannelTagList() != null && bean.getChannelTagList().size() > 0) {
                BorderTextView borderTextView;
                for (int i = 0; i < bean.getChannelTagList().size(); i++) {
                    borderTextView = new BorderTextView(itemView.getContext());
                    // Each tag gets 4dp of horizontal padding, a fixed height of 14dp and a 5dp
                    // gap to its right, built from fresh LayoutParams for every label.
                    borderTextView.setPadding(Utils.dp2px(itemView.getContext(), 4),0,Utils.dp2px(itemView.getContext(), 4),0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,Utils.dp2px(itemView.getContext(), 14));
                    params.setMargins(0,0,Utils.dp2px(itemView.getContext(), 5),0);
                    borderTextView.setLayoutParams(params);
                    borderTextView.setGravity(Gravity.CENTER);
                    ChannelInfoBean.ChannelTag channelTag = bean.getChannelTagList().get(i);
                    borderTextView.setText(channelTag.getContent());
                    // Colours are applied only when fontColor is non-null and non-empty. Otherwise
                    // the label keeps BorderTextView's default text and stroke colours.
                    if (channelTag.getFontColor() != null && !"".equals(channelTag.getFontColor())) {
                        // Example: for "#FF0000" the text is red, and the replace turns the stroke
                        // string into "#80FF0000", an ARGB value with alpha 0x80.
                        borderTextView.setTextColor(ColorUtils.parseColor(channelTag.getFontColor()));

                        // border uses the font color at half opacity
                        borderTextView.setStrokeColor(ColorUtils.parseColor(channelTag.getFontColor().replace("#", "#80")));
                    }
                    // The stroke width and text size are set for every tag, whether or not a
                    // colour was given.
                    borderTextView.setStrokeWidth(2);
                    borderTextView.setTextSize(8);
                    gss_id_live_tag.addView(borderTextView);
                }
            }
        }
    }

    /**
     * Replaces the whole list. A later change to the caller's list has no effect here.
     */
    public void setData(List<ChannelInfoBean> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of the list, then redraws every row instead of notifying only the
     * inserted range.
     */
    public void addData(List<ChannelInfoBean> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped bean and its adapter position at the moment of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(ChannelInfoBean channelInfoBean, int position);
    }

}
