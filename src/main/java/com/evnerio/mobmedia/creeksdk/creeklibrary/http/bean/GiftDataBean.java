/*
 * Pairs a SendBeanBody with the item being sent, held either as a PropertyEntity or as a GiftBean.
 * Each constructor fills one of the two and leaves the other null, so callers check which getter
 * returns non-null.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

public class GiftDataBean {

    private PropertyEntity propertyBean;
    private GiftBean giftBean;
    private SendBeanBody sendBeanBody;


    /**
     * Property-based variant; giftBean stays null until setGiftBean is called.
     */
    public GiftDataBean(PropertyEntity propertyBean, SendBeanBody sendBeanBody) {
        this.propertyBean = propertyBean;
        this.sendBeanBody = sendBeanBody;
    }

    public GiftDataBean(GiftBean giftBean, SendBeanBody sendBeanBody) {
        this.giftBean = giftBean;
        this.sendBeanBody = sendBeanBody;
    }


    public GiftBean getGiftBean() {
        return giftBean;
    }

    public void setGiftBean(GiftBean giftBean) {
        this.giftBean = giftBean;
    }

    public SendBeanBody getSendBeanBody() {
        return sendBeanBody;
    }

    public void setSendBeanBody(SendBeanBody sendBeanBody) {
        this.sendBeanBody = sendBeanBody;
    }

    public PropertyEntity getPropertyBean() {
        return propertyBean;
    }

    public void setPropertyBean(PropertyEntity propertyBean) {
        this.propertyBean = propertyBean;
    }
}
