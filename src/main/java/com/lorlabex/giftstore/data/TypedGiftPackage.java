/*
 * A BaseWindow constructed with the argument 1 that adds no members of its own.
 */
package com.lorlabex.giftstore.data;

public class TypedGiftPackage extends BaseWindow {
    public TypedGiftPackage() {
        super(1);
    }
}
