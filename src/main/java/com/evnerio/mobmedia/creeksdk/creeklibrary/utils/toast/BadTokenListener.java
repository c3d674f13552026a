/*
 * Single-method callback that receives the Toast involved in a bad-token event.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.toast;

import android.widget.Toast;

public interface BadTokenListener {
    void onBadTokenCaught(Toast toast);
}
