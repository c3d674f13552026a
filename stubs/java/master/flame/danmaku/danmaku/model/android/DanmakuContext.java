// Stand-in for DanmakuFlameMaster (not served by any registry): a plain barrage renderer with the members our code calls.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {

    /** Makes the danmaku items of this context. */
    public static class DanmakuFactory {
        public BaseDanmaku createDanmaku(int type) {
            // Only scroll right-to-left, fixed top and fixed bottom give an item here; the library
            // also makes left-to-right and special danmaku.
            if (type != BaseDanmaku.TYPE_SCROLL_RL && type != BaseDanmaku.TYPE_FIX_TOP && type != BaseDanmaku.TYPE_FIX_BOTTOM) {
                return null;
            }
            return new BaseDanmaku(type);
        }
    }

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public float transparency = 1f;
    public boolean alignBottom;
    public int margin;
    public int maximumVisibleSize = -1;
    public boolean duplicateMerging;
    public BaseCacheStuffer cacheStuffer;
    public BaseCacheStuffer.Proxy cacheStufferProxy;
    public final Map<Integer, Integer> maximumLines = new HashMap<>();
    public final Map<Integer, Boolean> preventOverlapping = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * The style and its values are ignored here; the library applies them as the text's shadow or
     * stroke style.
     */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        cacheStufferProxy = proxy;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maximumLines.clear();
        if (lines != null) {
            maximumLines.putAll(lines);
        }
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevent) {
        preventOverlapping.clear();
        if (prevent != null) {
            preventOverlapping.putAll(prevent);
        }
        return this;
    }

    public DanmakuContext setMaximumVisibleSizeInScreen(int size) {
        maximumVisibleSize = size;
        return this;
    }

    public DanmakuContext setDanmakuMargin(int m) {
        margin = m;
        return this;
    }

    public DanmakuContext setDanmakuTransparency(float t) {
        transparency = t;
        return this;
    }

    public DanmakuContext alignBottom(boolean bottom) {
        alignBottom = bottom;
        return this;
    }
}
