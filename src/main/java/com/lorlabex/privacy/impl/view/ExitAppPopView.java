/*
 * Declares a subclass of GlobalPrivacyPopView that adds no members.
 */
package com.lorlabex.privacy.impl.view;

public class ExitAppPopView extends GlobalPrivacyPopView {
}
