package com.lorlabex.privacy.data;

import java.util.List;

import org.json.JSONArray;

/**
 * Everything one global privacy pop-up needs, filled from the server reply by
 * KGGlobalPrivacyInternal and read by PopWindowUtil.
 */
public class Data {
    /**
     * All fields start at Java defaults, null, 0 or false, until filled.
     */
    public String lang;
    public long version;
    public String title;
    public String content;
    /**
     * A CharSequence, so it can carry spans that plain content cannot.
     */
    public CharSequence contentSpan;
    public String agreeThenConfirm;
    public String btnAgreeText;
    public String btnDisagreeText;
    public String btnAllAgreeText;
    public List<PrivacyBean> privacyBeanList;
    public JSONArray agreeArray;
    public String confirmContent;
    public String confirmDo;
    public String confirmCancel;
    public JSONArray jpPrivacyArray;
    public String jpTipMessage;
    public PrivacyBean jpUseTerms;
    public PrivacyBean jpPrivacyPolicy;
    public boolean isCenter;
}
