/*
 * Holds a gift extension's "mana" value as a primitive long, which reads 0 when the key is absent.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

public class GiftExtBean {

        @SerializedName("mana")
        private long mana;

        public long getMana() {
                return mana;
        }

        public void setMana(long mana) {
                this.mana = mana;
        }
}
