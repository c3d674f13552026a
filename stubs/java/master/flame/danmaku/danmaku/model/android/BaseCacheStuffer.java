// Stand-in for DanmakuFlameMaster (not served by any registry): a plain barrage renderer with the members our code calls.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    /** Told when a danmaku's resources can go. */
    public static abstract class Proxy {
        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    /** Draws the background behind a danmaku's text. */
    public abstract void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top, float right, float bottom);

    public void drawText(BaseDanmaku danmaku, Canvas canvas, float left, float baseline, TextPaint paint) {
        if (danmaku.text != null) {
            canvas.drawText(danmaku.text.toString(), left, baseline, paint);
        }
    }
}
