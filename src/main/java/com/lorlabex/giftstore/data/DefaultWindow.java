/*
 * Window with type code -1 that adds nothing to BaseWindow's parsing.
 */
package com.lorlabex.giftstore.data;

public class DefaultWindow extends BaseWindow {

    public DefaultWindow() {
        super(-1);
    }
}
