/*
 * Turns a sticker response into a flat list of entries and shows each one as an icon with a name,
 * reporting taps to a listener. The constructor checks whether the data is the dynamic or the
 * static sticker type and copies each resource into a ResourceUrl. Any other type, including null,
 * leaves the list empty. Each bind loads the entry's webp URL through Glide and applies one
 * FitCenter to both still images and animated WebP frames.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.DynamicStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StaticStickerBean;

import java.util.ArrayList;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder>{
    Context mContext;
    List<ResourceUrl> mData;
    boolean isDynamic;
    OnItemClickListener mOnItemClickListener;

    public StickerListAdapter(Context context, TypeInterface data, OnItemClickListener listener) {
        mContext = context;
        mData = new ArrayList<>();
        if (data instanceof com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.DynamicStickerBean) {
            isDynamic = true;
            for (DynamicStickerBean.DynamicResourcesBean bean : ((DynamicStickerBean) data).getDynamic_resources()) {
                mData.add(new ResourceUrl(bean.getUrl_webp(), bean.getUrl_apng(), bean.getName().getString()));
            }
        } else if (data instanceof com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StaticStickerBean) {
            isDynamic = false;
            // Static stickers have a single URL, stored as both webp and apng, so getApng returns
            // the same string as getWebp for these entries.
            for (StaticStickerBean.StaticResourcesBean bean : ((StaticStickerBean) data).getStatic_resources()) {
                mData.add(new ResourceUrl(bean.getUrl(), bean.getUrl(), bean.getName().getString()));
            }
        }
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the item's layout params come from the
        // parent, while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.gss_res_sticker_list_item_layout, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData == null? 0 : mData.size();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View rootView;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
        }

        public void bind(int position) {
            ResourceUrl resourceUrl = mData.get(position);
            // One FitCenter serves both calls, so still images and animated WebP frames scale the
            // same way. optionalTransform lets a resource type with no matching transformation
            // load unscaled instead of failing.
            FitCenter transformation = new FitCenter();
            Glide.with(mContext)
                    .load(resourceUrl.webp)
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_error)
                    .optionalTransform(transformation)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                    .into(icon);
            name.setText(resourceUrl.name);
            // The whole ResourceUrl is handed over, so the listener can pick the webp or the apng
            // URL.
            rootView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(resourceUrl);
                }
            });
        }
    }

    /**
     * Plain holder of one sticker's URLs and display name. name has no getter and is read directly
     * by the view holder in this file.
     */
    public static class ResourceUrl {
        String webp;
        String apng;
        String name;

        public String getWebp() {
            return webp;
        }

        public String getApng() {
            return apng;
        }

        public ResourceUrl(String webp, String apng, String name) {
            this.webp = webp;
            this.apng = apng;
            this.name = name;
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(ResourceUrl stickerUrl);
    }
}
