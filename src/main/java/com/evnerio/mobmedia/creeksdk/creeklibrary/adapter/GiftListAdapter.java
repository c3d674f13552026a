/*
 * Backs a RecyclerView of gifts. Each row shows an icon and a name. It also shows a silver or gold
 * price with the matching currency icon, a mana badge when the gift has extension data, and a flag
 * when the gift's animation file is already downloaded. Exactly one index is selected. Tapping
 * another row moves the selection, rebinds the old and new rows and notifies the listener. The
 * selected row loads its animated webp with the static icon as a thumbnail. updateData swaps the
 * list and resets the selection to the first item. getSelectGiftBean returns the current
 * selection, or null for an empty list.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftExtBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;

import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.MyViewHolder> {
    private final Context mContext;
    private List<GiftBean> mDataList;
    /**
     * Index into mDataList of the selected gift; reset to 0 whenever the data is replaced.
     */
    private int mSelectedPosition = 0;
    private final String goldIconUrl;
    private final String silverIconUrl;
    private OnListItemClickListener mOnItemClickListener;

    public GiftListAdapter(Context context, List<GiftBean> mGiftDataList) {
        mContext = context;
        mDataList = mGiftDataList;
        // Both currency icon URLs are read once here; later config changes are not seen by this
        // adapter.
        goldIconUrl = AuthCheckConfig.getInstance(mContext).getGoldIcon();
        silverIconUrl = AuthCheckConfig.getInstance(mContext).getSilverIcon();
    }

    // 更新数据方法
    public void updateData(List<GiftBean> newData) {
        // Index 0 is valid for any non-empty new list, whatever the old selection was.
        mSelectedPosition = 0;
        mDataList = newData;
        notifyDataSetChanged();  // 通知 RecyclerView 刷新
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gss_res_gift_list_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null or empty list both yield zero rows.
        return mDataList != null && mDataList.size() > 0 ? mDataList.size() : 0;
    }

    public GiftBean getSelectGiftBean() {
        if (mDataList == null || mDataList.size() == 0) {
            return null;
        }
        // Returns the gift at the stored index; with the default 0 this is the first gift.
        return mDataList.get(mSelectedPosition);
    }

    public void setOnItemClickListener(OnListItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView giftImage;
        TextView giftPackageName;
        TextView giftPackageNumber;
        ImageView priceImage;
        View flagView;
        View rootView;
        private final StrokeTextView gameManaText;

        private final View iconView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_root_view);
            giftImage = itemView.findViewById(R.id.icon);
            giftPackageName = itemView.findViewById(R.id.content);
            giftPackageNumber = itemView.findViewById(R.id.number);
            priceImage = itemView.findViewById(R.id.iv_price_image);
            flagView = itemView.findViewById(R.id.view_animation_flag);
            gameManaText = itemView.findViewById(R.id.stv_game_mana_text);
            iconView = itemView.findViewById(R.id.view_game_gift_icon);
        }

        public void bind(int position) {
            GiftBean giftItem = mDataList.get(position);
            // The position is captured at bind time; tapping the row that is already selected does
            // nothing.
            rootView.setOnClickListener(v -> {
                if (mSelectedPosition != position) {

                    // The old index is kept so that row can be refreshed. Moving from 2 to 5
                    // rebinds row 2, which loses the highlight and falls back to the static icon,
                    // and row 5, which loads the animation.
                    int templatePosition = mSelectedPosition;
                    mSelectedPosition = position;
                    // 通知数据变化
                    notifyItemChanged(templatePosition);//上一个选中的item取消选中
                    notifyItemChanged(mSelectedPosition);//选中测item选中

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, giftItem);
                    }
                }
            });

            // Gifts with extension data show a mana badge and game icon; others hide both, which
            // also clears recycled rows.
            GiftExtBean giftExt = giftItem.getGiftExt();
            if (giftExt != null) {
                long mana = giftExt.getMana();
                // For example, a mana of 50 is shown as "+50".
                gameManaText.setStrokeText("+" + mana);
                gameManaText.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
            } else {
                gameManaText.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
            }

            rootView.setSelected(mSelectedPosition == position);

            if (giftItem != null) {
                // Glide requests are tied to the adapter's context.
                RequestManager requestManager = Glide.with(mContext);
                // Only the selected row with a non-empty webp URL animates. FitCenter is applied
                // to both bitmaps and WebpDrawable so animated frames scale like the static icon,
                // and the static icon serves as a thumbnail while the webp loads.
                if (mSelectedPosition == position && !TextUtils.isEmpty(giftItem.getList_webp())) {
                    FitCenter transformation = new FitCenter();
                    requestManager.load(
                            giftItem.getList_webp())
                            .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                            .error(R.drawable.gss_resicon_gift_lift_item_default)
                            .optionalTransform(transformation)
                            .optionalTransform(
                                    WebpDrawable.class, new WebpDrawableTransformation(transformation))
                            .thumbnail(Glide.with(mContext).load(giftItem.getIcon()).
                                    fitCenter())
                            .into(giftImage);
                } else {
                    // Unselected rows, or rows without a webp URL, show the static icon.
                    requestManager.load(
                                    giftItem.getIcon())
                            .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                            .error(R.drawable.gss_resicon_gift_lift_item_default)
                            .fitCenter()
                            .into(giftImage);
                }

                String giftPackageNameStr = giftItem.getName().getString();
                giftPackageName.setText(giftPackageNameStr);
                //礼物动画展示是显示动画标志
                String hash = giftItem.getHash();
                // The local path is looked up by the gift's hash; an empty result means the file
                // is not downloaded, so the flag is hidden.
                String giftLocalPath = DownloadTaskManage.getInstance(mContext).getPath(hash);
                flagView.setVisibility(TextUtils.isEmpty(giftLocalPath) ? View.GONE : View.VISIBLE);
                Long silver = giftItem.getSilver();
                // A positive silver price wins over gold; for example silver 0 and gold 100 shows
                // 100 with the gold icon.
                if (silver != null && silver > 0) {
                    giftPackageNumber.setText(String.valueOf(silver));
                    // The currency icon load is skipped when its URL is empty.
                    if (!TextUtils.isEmpty(silverIconUrl)) {
                        requestManager.load(silverIconUrl)
                                .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                                .error(R.drawable.gss_resicon_gift_lift_item_default)
                                .fitCenter().into(priceImage);
                    }
                } else {
                    Long gold = giftItem.getGold();
                    if (gold != null) {
                        giftPackageNumber.setText(String.valueOf(gold));
                        if (!TextUtils.isEmpty(goldIconUrl)) {
                            requestManager.load(goldIconUrl)
                                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                                    .error(R.drawable.gss_resicon_gift_lift_item_default)
                                    .fitCenter().into(priceImage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fired only when a tap changes the selection, after both rows have been refreshed.
     */
    public interface OnListItemClickListener {
        void onItemClick(int position, GiftBean GiftBean);
    }
}
