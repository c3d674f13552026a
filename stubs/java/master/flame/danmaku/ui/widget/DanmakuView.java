// Stand-in for DanmakuFlameMaster (not served by any registry): a plain barrage renderer with the members our code calls.
// Items added are drawn as plain text lines while their time window is open.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private DanmakuContext context;
    private boolean prepared;
    private boolean started;
    private boolean shown = true;
    private long startUptime;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext ctx) {
        context = ctx;
        synchronized (items) {
            items.clear();
            if (parser != null && parser.getDanmakus() != null) {
                items.addAll(parser.getDanmakus().items);
            }
        }
        // Ready at once here; the library prepares on its draw thread and reports readiness
        // through its callback.
        prepared = true;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void start() {
        started = true;
        startUptime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void show() {
        shown = true;
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        shown = false;
        setVisibility(INVISIBLE);
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        synchronized (items) {
            items.add(item);
        }
        postInvalidate();
    }

    @Override
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        synchronized (items) {
            items.clear();
        }
        postInvalidate();
    }

    /**
     * Does nothing here; the library turns its bitmap drawing cache on or off.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public long getCurrentTime() {
        return started ? SystemClock.uptimeMillis() - startUptime : 0;
    }

    @Override
    public void hideAndPauseDrawTask() {
        hide();
        started = false;
    }

    @Override
    public void release() {
        started = false;
        prepared = false;
        removeAllDanmakus(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || !shown) {
            return;
        }
        long now = getCurrentTime();
        // Each live item is stacked as a still text line from the top, unlike the library, which
        // scrolls or pins items by their type.
        float y = 0;
        synchronized (items) {
            Iterator<BaseDanmaku> it = items.iterator();
            while (it.hasNext()) {
                BaseDanmaku d = it.next();
                long length = d.duration != null ? d.duration.value : 3800;
                if (now > d.getTime() + length) {
                    it.remove();
                    if (context != null && context.cacheStufferProxy != null) {
                        context.cacheStufferProxy.releaseResource(d);
                    }
                    continue;
                }
                paint.setColor(d.textColor);
                paint.setAlpha((int) (255 * (context != null ? context.transparency : 1f)));
                paint.setTextSize(d.textSize > 0 ? d.textSize : 25);
                y += paint.getTextSize() + d.padding * 2;
                if (context != null && context.cacheStuffer != null) {
                    float w = d.text == null ? 0 : paint.measureText(d.text.toString());
                    context.cacheStuffer.drawBackground(d, canvas, 0, y - paint.getTextSize(), w + d.padding * 2, y + d.padding);
                    context.cacheStuffer.drawText(d, canvas, d.padding, y, paint);
                } else if (d.text != null) {
                    canvas.drawText(d.text.toString(), d.padding, y, paint);
                }
            }
        }
        if (!items.isEmpty()) {
            postInvalidateDelayed(16);
        }
    }
}
