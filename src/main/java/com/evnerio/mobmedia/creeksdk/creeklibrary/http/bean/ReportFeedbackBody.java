/*
 * Report request of five public String fields, each sent under its own key. Any field left unset
 * is null.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class ReportFeedbackBody {
    @SerializedName("obType")
    public String obType;
    @SerializedName("obID")
    public String obID; // 举报相关内容ID
    @SerializedName("reason")
    public String reason; //举报原因
    @SerializedName("description")
    public String description; // 描述
    @SerializedName("email")
    public String email; //邮箱（选填）
}
