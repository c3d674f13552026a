/*
 * Gson-mapped wrapper around a map from product identifier to ProductBean, filled from the JSON
 * key "productInfo". Gson's LinkedTreeMap keeps keys in insertion order, so iteration follows the
 * order of the JSON keys.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

public class ProductInfoBean {
    /**
     * productInfo : 商品标识 -> 商品信息
     */
    @SerializedName("productInfo")
    private LinkedTreeMap<String,ProductBean> productInfo ;

    public LinkedTreeMap<String, ProductBean> getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(LinkedTreeMap<String, ProductBean> productInfo) {
        this.productInfo = productInfo;
    }
}
