/*
 * Shows a privacy consent pop-up whose layout a subclass builds in initView, and turns each click
 * into an outcome. Agreeing closes every window in the KGPrivacy group, reports the choice,
 * signals code 0 to the privacy callback and saves the given version. Refusing or closing reports
 * the click and exits the app. The two link views report their tag and open the matching web page.
 */
package com.lorlabex.privacy.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.tools.AppUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.widget.KGViewGroup;

import org.json.JSONArray;

public abstract class KGMessagePrivacyPopView extends KGViewGroup implements View.OnClickListener {

    protected TextView mAgreeTv;
    protected TextView mDisagreeTv;
    protected TextView mPrivacyAgreement;
    protected TextView mUsePrivacy;
    protected ImageView mCloseIv;
    protected JSONArray mPrivacyArray;
    private long version;

    /**
     * Joining the KGPrivacy window group lets the agree branch close this pop-up through
     * closeWindowsByGroup. initView runs inside this constructor, so a subclass's own field
     * initializers have not run yet when it executes.
     */
    public KGMessagePrivacyPopView(JSONArray privacyArray, long version) {
        super(KGTools.getActivity());
        setWindowGroup(KGPrivacy.class.getName());
        mPrivacyArray = privacyArray;
        this.version = version;
        initView();
    }

    @Override
    public void onClick(View v) {
        String lang = KGPrivacy.getInstance().getConfig().getLang();
        if (v == mDisagreeTv) {
            BiUtil.click("refuse", lang);
            AppUtil.exitApp();
        } else if (v == mAgreeTv) {
            KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
            BiUtil.click("agree", lang);
            KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
            // Only the agree branch stores the version; refuse and close exit the app instead.
            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
        } else if (v == mCloseIv) {
            BiUtil.click("confirm", lang);
            AppUtil.exitApp();
        } else if (v == mUsePrivacy) {
            BiUtil.click(toStr(v.getTag()), lang);
            KGPrivacy.getInstance().openPrivacyWeb("TERMS_OF_USE");
        } else if (v == mPrivacyAgreement) {
            BiUtil.click(toStr(v.getTag()), lang);
            KGPrivacy.getInstance().openPrivacyWeb("PRIVACY_POLICY");
        }
    }

    @Override
    public void onBackPressed() {
    }

    private static String toStr(Object obj) {
        return obj == null ? "null" : obj.toString();
    }

    public abstract void initView();
}
