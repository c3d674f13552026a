/*
 * Turns the server's recharge packages into displayable rows and starts a purchase from a row's
 * buy button. setData keeps a package only when it has a payment ID for the current channel and
 * GSSLib knows a product for that ID; the product supplies the formatted price. Each row shows the
 * gold amount followed by the gold name, the package name and the price. A tap on a row reports
 * its position, while the buy button works only when a global billing listener is registered. In
 * that case it calls beforeBilling on the dialog's listener first, then starts billing and writes
 * a report.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PackageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RechargeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.ProductBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import java.util.ArrayList;
import java.util.List;

public class RechargePackageAdapter extends RecyclerView.Adapter<RechargePackageAdapter.PackageViewHolder> {
    private static final String TAG = "RechargePackageAdapter";

    private final Context context;
    List<PackageEntity> mData;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Read once in the constructor, so every row shows the same gold name.
     */
    private final String goldName;
    private final GiftListDialog.OnBillListener onBillListener;

    public RechargePackageAdapter(Context context, GiftListDialog.OnBillListener onBillListener) {
        this.context = context;
        this.onBillListener = onBillListener;
        goldName = AuthCheckConfig.getInstance(context).getGoldName();
    }

    public void setData(List<RechargeBean.DataBean.RechargeListBean> rechargeList) {
        // A null list is ignored and the current rows are kept.
        if (rechargeList == null) {
            return;
        }
        // A fresh list is built on each call, so earlier rows are replaced rather than added to.
        mData = new ArrayList<>();
        for (RechargeBean.DataBean.RechargeListBean item : rechargeList) {
            // Picks the payment ID for the current channel; a missing or empty ID skips the
            // package.
            String payId = item.getProductInfo().get(GSSLib.getPkgChannel());
            if (TextUtils.isEmpty(payId)) {
                continue;
            }
            ProductBean productInfo = GSSLib.getProductMap(payId);
            // Packages with no known product are dropped, so five packages where two lack a
            // product give three rows and positions no longer match the server list.
            if (productInfo == null) continue;
            PackageEntity entity = new PackageEntity();
            entity.setGoldAmount(item.getGoldAmount());
            entity.setIcon(item.getIcon());
            entity.setName(item.getName().getString());
            entity.setPayId(payId);
            entity.setProductId(item.getProductID());
            // The displayed price comes from the product's formatted price, not from the server
            // package.
            entity.setPrice(productInfo.getFormattedPrice());
            // Copies each prop into a PackageItem, turning the name into a plain string; these
            // items are stored on the entity but are not shown by this adapter.
            ArrayList<PackageEntity.PackageItem> itemList = new ArrayList<>();
            for (RechargeBean.DataBean.RechargeListBean.PropsBean propsListItem : item.getProps()) {
                PackageEntity.PackageItem packageItem = new PackageEntity.PackageItem();
                packageItem.setCount(propsListItem.getCount());
                packageItem.setIcon(propsListItem.getIcon());
                packageItem.setName(propsListItem.getName().getString());
                packageItem.setRarity(propsListItem.getRarity());
                itemList.add(packageItem);
            }
            entity.setItems(itemList);
            mData.add(entity);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gss_res_package_list_item_layout, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    class PackageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView name, count;
        FrameLayout buyBtn;
        TextView btnTv;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.icon = itemView.findViewById(R.id.iv_icon_bg);
            this.count = itemView.findViewById(R.id.tv_gift_count);
            this.name = itemView.findViewById(R.id.tv_gift_name);
            this.buyBtn = itemView.findViewById(R.id.btn_buy);
            this.btnTv = itemView.findViewById(R.id.btn_buy_tv);
        }

        public void bind(final int position) {
            PackageEntity entity = mData.get(position);
            // A gold amount of 100 is shown as "+100" followed directly by the gold name, with no
            // space between them.
            count.setText("+" + entity.getGoldAmount() + goldName);
            name.setText(entity.getName());
            btnTv.setText(entity.getPrice());
            rootView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(rootView, position);
                }
            });
            // With an empty icon no image load is started, so the view keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(entity.getIcon())) {
                Glide.with(context)
                        .load(entity.getIcon())
                        .error(R.drawable.gss_resicon_gift_lift_item_default)
                        .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                        .into(icon);
            }

            buyBtn.setOnClickListener(v -> {
                // Without a global billing listener the tap does nothing at all, and beforeBilling
                // is not called either.
                if (GSSLib.getBillingListener() != null) {
                    if(RechargePackageAdapter.this.onBillListener != null) {
                        // beforeBilling always runs before OnBilling, so the dialog is told about
                        // the product before the purchase starts.
                        RechargePackageAdapter.this.onBillListener.beforeBilling(entity.getProductId());
                    }
                    GSSLib.getBillingListener().OnBilling(entity.getProductId());
                    // The report is written after OnBilling returns and names the product ID that
                    // was billed.
                    LoganHelper.DataStoreModuleReport("rechargeList", "pay for " + entity.getProductId());
                }
            });
        }
    }
}
