/*
 * Popup base that lets the player pick privacy agreements from a JSON array; subclasses build the
 * views and mark every item selected, while the shared click handler records agreement or reopens
 * the plain privacy popup.
 */
package com.lorlabex.privacy.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.KGPrivacyPopView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import org.json.JSONArray;

public abstract class KGSelectPrivacyPopView extends KGViewGroup implements View.OnClickListener, OnItemClickListener{

    /** 隐私协议列表 */
    protected JSONArray mPrivacyArray;

    protected ImageView closeIv;
    protected TextView agreeTv;
    protected TextView toGameTv;

    public KGSelectPrivacyPopView(JSONArray privacyArray) {
        super(KGTools.getActivity());
        setWindowGroup(KGPrivacy.class.getName());
        // Assigned before initView so subclass layout code can read the list; subclass field
        // initializers have not yet run when initView executes.
        mPrivacyArray = privacyArray;
        initView();
    }

    public abstract void initView();
    public abstract void setAllSelected();

    @Override
    public void onClick(View view) {
        if (view == toGameTv) {
            KGPrivacy.getInstance().agreePrivacy();
        } else if (view == agreeTv) {
            KGPrivacy.getInstance().agreePrivacy();
            setAllSelected();
        } else if (view == closeIv) {
            KGTools.showKGView(new KGPrivacyPopView(KGTools.getActivity()));
        }
    }

    /**
     * Empty override, so the back key does nothing while this popup is shown.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

}
