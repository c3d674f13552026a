/*
 * Starts an image load from the URL that ResourceUrlCache resolves, but keys the request by the
 * unresolved path.
 */
package com.lorlabex.giftstore.event;

import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;

public class GiftImageLoader {

    public static Request loadImage(String uri) {
        String resolvedUrl = ResourceUrlCache.resolveUrl(uri);
        return ImgLoader.load(resolvedUrl).setCustomKey(uri);
    }

}
