/*
 * Checks the image loader against StubBackend: a URL request drawn into a view lands in the disk
 * cache under its source key, and with the memory cache a repeat reuses the same bitmap without a
 * second fetch. A drawable resource comes out at the requested size, and download writes the bytes
 * to a file and then calls back. Two more tests cover a chunked response with no length and a
 * missing image that shows the error drawable and is not cached. Loading runs asynchronously, so
 * each check polls the view.
 */
package com.obterex.sdk.img_loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obterex.host.HostActivity;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImgLoaderJobTest {

    /**
     * Polls every 50 ms for up to 5 seconds for a BitmapDrawable; on timeout the cast throws
     * ClassCastException, or getBitmap throws NullPointerException if the view has no drawable, so
     * the test fails instead of getting null.
     */
    private static Bitmap waitForBitmap(ImageView view) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) HostSupport.settle(50);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Resolves a drawable id by name at run time; getIdentifier returns 0 when no resource has
     * that name.
     */
    private static int drawable(HostActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    @Test
    public void loadsAUrlAndAResourceIntoViewsWithBothCachesAndDownloadsToAFile() throws Exception {
        HostActivity activity = HostSupport.start();
        String url = StubBackend.baseUrl() + "/notice/img/avatar.png";
        // Counts earlier fetches of this path so the later "before + 1" check holds even if the
        // path was requested before.
        int before = StubBackend.received("/notice/img/avatar.png").size();

        ImageView first = new ImageView(activity);
        Request request = ImgLoader.load(url).size(48, 48).useMemoryCache();
        request.into(first);
        Bitmap bitmap = waitForBitmap(first);
        File cached = Request.DEF_CACHE.getFileFromDisk(request.sourceKey());
        assertNotNull(cached);
        // The file holds 114 bytes, the same length the download check below expects for this URL.
        assertEquals(114, cached.length());
        assertEquals(before + 1, StubBackend.received("/notice/img/avatar.png").size());

        // the same request again comes from memory, without a request or a new bitmap
        ImageView second = new ImageView(activity);
        ImgLoader.load(url).size(48, 48).useMemoryCache().into(second);
        // assertSame shows the memory cache hands back the very Bitmap object, and the unchanged
        // fetch count shows no request was made.
        assertSame(bitmap, waitForBitmap(second));
        assertEquals(before + 1, StubBackend.received("/notice/img/avatar.png").size());

        ImageView res = new ImageView(activity);
        ImgLoader.load(drawable(activity, "fp_role_management__role_gray_btn")).size(30, 10).into(res);
        Bitmap resBitmap = waitForBitmap(res);
        // The resource bitmap is produced at exactly the requested 30 by 10.
        assertEquals(30, resBitmap.getWidth());
        assertEquals(10, resBitmap.getHeight());

        File target = new File(activity.getCacheDir(), "avatar-copy.png");
        // The callback prints a line naming the file and the source URL, which waitFor matches.
        ImgLoader.download(url, target, (file, path) -> System.out.println("[test] ready " + file.getName() + " " + path));
        HostSupport.waitFor("[test] ready avatar-copy.png " + url, 5000);
        assertEquals(114, target.length());
    }

    @Test
    public void anImageSentWithoutAContentLengthIsShown() throws Exception {
        HostActivity activity = HostSupport.start();
        // the server sends the image chunked, so no length is known in advance
        String url = StubBackend.baseUrl() + "/notice/img/avatar.png?transfer=chunked";
        ImageView view = new ImageView(activity);
        Request request = ImgLoader.load(url).size(48, 48);
        request.into(view);
        assertNotNull(waitForBitmap(view));
        // Without a content length the full 114 bytes still reach the disk cache.
        assertEquals(114, Request.DEF_CACHE.getFileFromDisk(request.sourceKey()).length());
    }

    @Test
    public void aMissingImageShowsTheErrorImageAndIsNotCached() throws Exception {
        HostActivity activity = HostSupport.start();
        String url = StubBackend.baseUrl() + "/notice/img/missing.png";
        ImageView view = new ImageView(activity);
        Request request = ImgLoader.load(url).size(20, 20).error(drawable(activity, "fp_role_management__role_black_bg"));
        request.into(view);
        Bitmap error = waitForBitmap(view);
        // The error bitmap is 16 by 16 rather than the requested 20 by 20, so the requested size
        // is not applied to it.
        assertEquals(16, error.getWidth());
        assertEquals(16, error.getHeight());
        assertNull(Request.DEF_CACHE.getFileFromDisk(request.sourceKey()));

        // a failed download to a file does not answer
        File target = new File(activity.getCacheDir(), "missing.png");
        ImgLoader.download(url, target, (file, path) -> System.out.println("[test] ready " + path));
        // A callback that never comes cannot be awaited, so the test waits a fixed 500 ms and then
        // checks the output has no ready line.
        HostSupport.settle(500);
        assertTrue(!HostSupport.since().contains("[test] ready"));
    }
}
