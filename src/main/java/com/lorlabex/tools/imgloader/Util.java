/*
 * Accepts layout params only when both width and height are a positive pixel value or
 * WRAP_CONTENT. Null params or MATCH_PARENT fail.
 */
package com.lorlabex.tools.imgloader;

import android.view.ViewGroup;

final class Util {

    static boolean isParamsValid(ViewGroup.LayoutParams params) {
        return params != null &&
                (params.width > 0 || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) &&
                (params.height > 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
