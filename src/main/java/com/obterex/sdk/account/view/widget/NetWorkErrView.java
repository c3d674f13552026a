/*
 * Error overlay laid out with EmptyView.fill. The whole view is the tap target, and a tap hides it
 * before calling the stored retry, which setRun can replace at any time.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;

/**
 * Network error overlay; a tap hides it and runs the retry set last.
 */
public class NetWorkErrView extends LinearLayout {

    /**
     * Retry for the next tap; it may be null.
     */
    private Runnable run;

    private NetWorkErrView(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        super(context);
        this.run = run;
        EmptyView.fill(this, sizeAdapter, Constant.image.IMG_NETWORK_ERR, FunResUtil.getString("fp_account_ui__network_err"));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                // The field is read at tap time, so a later setRun wins. A null retry only hides
                // the view.
                if (NetWorkErrView.this.run != null) {
                    NetWorkErrView.this.run.run();
                }
            }
        });
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        return new NetWorkErrView(context, sizeAdapter, run);
    }

    public void setRun(Runnable run) {
        this.run = run;
    }
}
