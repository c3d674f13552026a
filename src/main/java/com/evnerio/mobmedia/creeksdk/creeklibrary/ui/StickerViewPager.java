/*
 * Serves as a pager adapter that builds every sticker page up front in the constructor and keeps
 * the pages in a list indexed like the input array. A group with resources gets a four-column grid
 * RecyclerView bound to a StickerListAdapter. A group with none, or of an unrecognised type, gets
 * an inflated empty-state view. instantiateItem reattaches the cached page for a position,
 * detaching it from any earlier parent first, and destroyItem only detaches it, so pages are
 * reused rather than rebuilt. For null or empty input, getCount reports one page and
 * instantiateItem shows a load-error view for it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.DynamicStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StaticStickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftListEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerViewPager extends PagerAdapter {

    LayoutInflater inflater;

    Context mContext;

    /**
     * Null when the constructor got a null or empty array; getCount relies on that to report a
     * single error page.
     */
    List<TypeInterface> mDatas;

    /**
     * Same order and size as mDatas; left null in the empty-input case, which sends
     * instantiateItem to its error branch.
     */
    ArrayList<ViewGroup> views;

    public StickerViewPager(Context context,TypeInterface[] typeInterfaces, StickerListAdapter.OnItemClickListener listener) {
        this.mContext = context;
        inflater= LayoutInflater.from(context);
        if (typeInterfaces == null||typeInterfaces.length==0) {
            mDatas=null;
        } else {
            mDatas= Arrays.asList(typeInterfaces);
            views=new ArrayList<>(mDatas.size());
            for (TypeInterface item: mDatas
                 ) {
                // Stays 0 for items that are neither dynamic nor static sticker beans, so such
                // items also get the empty-state page.
                int count=0;
                ViewGroup group;
                if (item instanceof DynamicStickerBean) {
                    count=((DynamicStickerBean) item).getDynamic_resources().size();
                } else if (item instanceof StaticStickerBean) {
                    count=((StaticStickerBean) item).getStatic_resources().size();
                }
                if (count<=0) {
                    View view = View.inflate(mContext, R.layout.gss_res_gif_error_view_layout, null);
                    TextView text = view.findViewById(R.id.error_tv);
                    text.setText(LanguageUtils.getInstance().getString("gss_res_gif_res_empty"));
                    ImageView img = view.findViewById(R.id.error_img);
                    img.setImageResource(R.drawable.gss_resicon_gif_lift_item_empty);
                    group = (ViewGroup) view;
                } else {
                    RecyclerView recyclerView = new RecyclerView(mContext);
                    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    recyclerView.setAdapter(new StickerListAdapter(mContext, item, listener));
                    // Four columns; StickerItemDecoration works out the column from the adapter
                    // position modulo 4, so the two numbers must change together.
                    recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
                    recyclerView.addItemDecoration(new StickerItemDecoration());
                    recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    group=(ViewGroup) recyclerView;
                }
                views.add(group);
            }
        }
    }

    @Override
    public int getCount() {
        return mDatas == null ? 1 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any position without a cached page, such as position 0 when there is no data, falls
        // through to a freshly inflated load-error view.
        if (views != null && views.size() > position && views.get(position) != null) {
            ViewGroup group = views.get(position);
            // A cached page can still be attached from an earlier instantiateItem, and Android
            // refuses to add a view that already has a parent, so it is detached first.
            if (group.getParent()!=null) {
                ((ViewGroup) group.getParent()).removeView(group);
            }
            container.addView(group);
            return group;
        } else {
            View view = View.inflate(mContext, R.layout.gss_res_gif_error_view_layout, null);
            TextView text = (TextView) view.findViewById(R.id.error_tv);
            text.setText(LanguageUtils.getInstance().getString("gss_res_gif_load_error"));
            container.addView(view);
            return view;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // A page not in the cache gives -1, which equals PagerAdapter.POSITION_UNCHANGED.
        return views.indexOf(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached page stays in views and is added back on the next
        // instantiateItem.
        container.removeView((View) object);
    }

    /**
     * Keeps the order of giftIds and skips ids with no entry in giftsData; for example, ids [a, b,
     * c] with data for a and c yield [a, c]. Returns null when the entity or either of its fields
     * is null.
     */
    private List<GiftBean> getGiftList(GiftListEntity giftListEntity) {
        if (giftListEntity != null && giftListEntity.giftIds != null && giftListEntity.giftsData != null) {
            List<GiftBean> giftList = new ArrayList<>();
            for (String giftId : giftListEntity.giftIds) {
                if (giftListEntity.giftsData.get(giftId) != null) {
                    giftList.add(giftListEntity.giftsData.get(giftId));
                }
            }
            return giftList;
        }

        return null;
    }

    /**
     * With delta of 4dp, column 0 gets 8dp left and 4dp right, column 3 gets 4dp left and 8dp
     * right, and the middle columns get 4dp on each side, so the outer edges get twice the inner
     * gap.
     */
    class StickerItemDecoration extends RecyclerView.ItemDecoration{
        int delta =Utils.dp2px(mContext,4.0F);
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view)%4==0) {
                outRect.left=delta*2;
                outRect.right=delta;
            } else if (parent.getChildAdapterPosition(view)%4==3) {
                outRect.right=delta*2;
                outRect.left=delta;
            } else {
                outRect.left=delta;
                outRect.right=delta;
            }
        }
    }
}
