/*
 * Answer of the recharge list, a BaseModel whose payload holds the products, each with its gold
 * amount, product info and bundled props.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

/**
 * Answer of sdk/getRechargeList.
 */
public class RechargeBean extends BaseModel<RechargeBean.DataBean> {
    /**
     * Payload under "data"; its list is null if "rechargeList" is missing.
     */
    public static class DataBean {
        @SerializedName("rechargeList")
        private List<RechargeListBean> rechargeList;

        public List<RechargeListBean> getRechargeList() {
            return rechargeList;
        }

        /**
         * One product offered for recharge.
         */
        public static class RechargeListBean {
            @SerializedName("productID")
            private String productID;
            /**
             * Held as a BaseLanguageBean object rather than a plain string.
             */
            @SerializedName("name")
            private BaseLanguageBean name;
            @SerializedName("icon")
            private String icon;
            /**
             * Boxed Long, null when the key is absent; check it before unboxing.
             */
            @SerializedName("goldAmount")
            private Long goldAmount;
            /**
             * Map from string keys to string values, or null if "productInfo" is missing.
             */
            @SerializedName("productInfo")
            private Map<String,String> productInfo;
            @SerializedName("props")
            private List<PropsBean> props;

            public String getProductID() {
                return productID;
            }

            public BaseLanguageBean getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public Long getGoldAmount() {
                return goldAmount;
            }

            public Map<String,String> getProductInfo() {
                return productInfo;
            }

            public List<PropsBean> getProps() {
                return props;
            }

            /**
             * One prop bundled with a product.
             */
            public static class PropsBean {
                @SerializedName("name")
                private BaseLanguageBean name;
                @SerializedName("icon")
                private String icon;
                /**
                 * Count and rarity are boxed, so either may be null and must be checked before
                 * arithmetic.
                 */
                @SerializedName("count")
                private Long count;
                @SerializedName("rarity")
                private Integer rarity;

                public BaseLanguageBean getName() {
                    return name;
                }

                public String getIcon() {
                    return icon;
                }

                public Long getCount() {
                    return count;
                }

                public Integer getRarity() {
                    return rarity;
                }
            }
        }
    }
}
