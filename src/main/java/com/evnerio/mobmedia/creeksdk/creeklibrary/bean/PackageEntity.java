/*
 * Recharge package as the package list shows it: ids, name, icon, gold amount, price and the
 * bundled items, each set and read through plain accessors.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A recharge package as the package list shows it.
 */
public class PackageEntity {
    @SerializedName("n")
    private String productId;
    @SerializedName("n")
    private String payId;
    @SerializedName("n")
    private String name;
    @SerializedName("n")
    private String icon;
    /**
     * Boxed Long, so it is null until set, and unboxing a null into a primitive long throws a
     * NullPointerException.
     */
    @SerializedName("n")
    private Long goldAmount;
    /**
     * Kept as a string, so the price is stored exactly as given and never computed.
     */
    @SerializedName("n")
    private String price;
    /**
     * Starts null until setItems runs.
     */
    @SerializedName("n")
    private List<PackageItem> items;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Long getGoldAmount() {
        return goldAmount;
    }

    public void setGoldAmount(Long goldAmount) {
        this.goldAmount = goldAmount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through here.
     */
    public void setItems(List<PackageItem> items) {
        this.items = items;
    }

    /**
     * One item bundled in a package; count and rarity are boxed and stay null until set, and the
     * item has setters only.
     */
    public static class PackageItem {
        @SerializedName("n")
        private Long count;
        @SerializedName("n")
        private String icon;
        @SerializedName("n")
        private String name;
        @SerializedName("n")
        private Integer rarity;

        public void setCount(Long count) {
            this.count = count;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRarity(Integer rarity) {
            this.rarity = rarity;
        }
    }
}
