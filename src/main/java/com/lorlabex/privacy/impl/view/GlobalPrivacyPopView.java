package com.lorlabex.privacy.impl.view;

/**
 * The global consent dialog: the local pop-up layout with a title, a message with policy links and
 * two buttons, without tick boxes.
 */
public class GlobalPrivacyPopView extends KGLocalPrivacyPopView {
}
