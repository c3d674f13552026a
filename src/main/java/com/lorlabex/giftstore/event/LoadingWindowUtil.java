/*
 * Shows and closes a single loading window, tagged with the gift store's window group and the
 * loading view's identifier, so the close call can find it by those two names.
 */
package com.lorlabex.giftstore.event;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

public class LoadingWindowUtil {

    public static void closeLoadingWindow() {
        KGWindowManager.closeWindow(KGGiftStore.class.getName(), KGLoadingView.class.getName());
    }

    public static void showLoadingWindow() {
        // A loading view that is already open is left as is, so repeated calls never stack a
        // second one. A new one cannot be cancelled by the user.
        KGLoadingView nativeWindow = (KGLoadingView) KGWindowManager.getNativeWindow(KGLoadingView.class);
        if (nativeWindow == null) {
            KGLoadingView kgLoadingView = KGLoadingView.create(0.0f);
            kgLoadingView.setCancelable(false);
            kgLoadingView.setWindowIdentifier(KGLoadingView.class.getName());
            kgLoadingView.setWindowGroup(KGGiftStore.class.getName());
            KGTools.showKGView(kgLoadingView);
        }
    }
}
