/*
 * Displays a list of video comments in a RecyclerView, one row per VideoCommentModel showing
 * content, relative post time, nickname and a circle-cropped avatar. The adapter owns its list,
 * and each mutator (full replace, append, insert at index, remove by comment ID) issues the
 * matching notify call so RecyclerView animates only what changed. A long press on a row reports
 * its adapter position and view to the listener. A model flagged for highlight is drawn in orange
 * for 3 seconds and then reverted, and its flag is cleared on the first bind.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.comment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoCommentEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

class VideoCommentAdapter extends RecyclerView.Adapter<VideoCommentAdapter.ItemHolder> {

    /**
     * Holds copies of the references passed in: setData and addMore copy elements into this list
     * rather than keeping the caller's list.
     */
    private List<VideoCommentModel> dataList = new ArrayList<>();
    /**
     * May be null; the long-press handler checks for that before calling it.
     */
    private OnCommentActionListener listener;

    public VideoCommentAdapter(OnCommentActionListener listener) {
        this.listener = listener;
    }

    public interface OnCommentActionListener {
        void onClick();
        void onLongClick(int index, View view);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout root's own params, which is why ItemHolder
        // sets MATCH_PARENT × WRAP_CONTENT params itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gss_res_video_comment_item_view, null, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        VideoCommentModel item = getItem(position);
        holder.bindData(item);
    }

    /**
     * An out-of-range position yields a model with null beans instead of throwing. bindData then
     * skips the text and avatar updates and only applies the default style.
     */
    public VideoCommentModel getItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        return new VideoCommentModel(null, null);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Replaces every item and forces a full rebind, because item identity is not tracked.
     */
    public void setData(List<VideoCommentModel> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * With 20 items already present and 10 added, this notifies an insertion of 10 items starting
     * at position 20.
     */
    public void addMore(List<VideoCommentModel> list) {
        int oldSize = dataList.size();
        dataList.addAll(list);
        notifyItemRangeInserted(oldSize, list.size());
    }

    /**
     * The index must be between 0 and the current size inclusive; ArrayList.add throws otherwise.
     * Position 0 places the new comment at the top.
     */
    public void addNewOne(VideoCommentModel info, int index) {
        dataList.add(index, info);
        notifyItemInserted(index);
    }

    /**
     * Removes only the first item whose comment ID matches, using a linear scan, and does nothing
     * if no item matches. Each item scanned before a match must have a comment bean with a
     * non-null ID.
     */
    public void deleteOne(String commentId) {
        int index = -1;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getCommentBean().getCommentID().equals(commentId)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            dataList.remove(index);
            notifyItemRemoved(index);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        private TextView textName;
        private TextView textContent;
        private TextView textTime;
        private ImageView imgAvatar;

        public ItemHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textTime = itemView.findViewById(R.id.text_time);
            textName = itemView.findViewById(R.id.text_user_name);
            textContent = itemView.findViewById(R.id.text_content);
            imgAvatar = itemView.findViewById(R.id.img_avatar);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout
                        // update is pending. Returning true consumes the gesture.
                        listener.onLongClick(getAdapterPosition(), itemView);
                    }
                    return true;
                }
            });
        }

        public void bindData(VideoCommentModel info) {
            if (info == null) {
                return;
            }
            VideoCommentEntity.VideoCommentBean commentBean = info.getCommentBean();
            VideoCommentEntity.VideoCommentUserBean userBean = info.getUserBean();

            if (commentBean != null) {
                textContent.setText(commentBean.getContent());
                // Subtracts the parsed creation time from the current time and lets TimeUtils turn
                // the difference into display text. If that text is empty, the raw createdAt
                // string is shown instead.
                String timeCalculate = TimeUtils.getTimeString(System.currentTimeMillis() - TimeUtils.formatCommentTimeStamp(commentBean.getCreatedAt()));
                if (TextUtils.isEmpty(timeCalculate)) {
                    textTime.setText(commentBean.getCreatedAt());
                } else {
                    textTime.setText(timeCalculate);
                }

            }
            if (userBean != null) {
                textName.setText(userBean.getNickname());
                Glide.with(itemView.getContext())
                        .load(userBean.getAvatar())
                        .transform(new CircleCrop())
                        .placeholder(R.drawable.gss_res_head_default_circle_image)
                        .error(R.drawable.gss_res_head_default_circle_image)
                        .into(imgAvatar);
            }
            // The highlight is applied only once per model. Clearing the flag below means a later
            // rebind of the same model falls through to the default style.
            if (info.isHighLight()) {
                imgAvatar.setBackgroundResource(R.drawable.gss_res_circle_ffa94d_bg);
                textName.setTextColor(itemView.getResources().getColor(R.color.gss_rescolor_FFA94D));
                textTime.setTextColor(itemView.getResources().getColor(R.color.gss_rescolor_FFA94D));
                // The revert is posted on the avatar view, so it runs on the main thread 3000 ms
                // later and restores the default colours.
                imgAvatar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setDefaultStyle();
                    }
                }, 3000);
                info.setHighLight(false);
            } else {
                setDefaultStyle();
            }
        }

        /**
         * Restores the normal avatar background and text colours, and is used both for
         * non-highlighted rows and for ending a highlight. Each view is null-checked before use.
         */
        private void setDefaultStyle() {
            if (imgAvatar != null) {
                imgAvatar.setBackgroundResource(R.drawable.gss_res_circle_white_bg);
            }
            if (textName != null) {
                textName.setTextColor(itemView.getResources().getColor(R.color.gss_rescolor_E4D9BD));
            }
            if (textTime != null) {
                textTime.setTextColor(itemView.getResources().getColor(R.color.gss_rescolor_434343));
            }
        }
    }
}
