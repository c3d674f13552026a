/*
 * Declares a subclass of KGLocalPrivacyPopView that adds nothing and inherits all its behaviour.
 */
package com.lorlabex.privacy.impl.view;

public class KRPrivacyPopView extends KGLocalPrivacyPopView {
}
