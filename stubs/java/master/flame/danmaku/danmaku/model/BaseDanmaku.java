// Stand-in for DanmakuFlameMaster (not served by any registry): a plain barrage renderer with the members our code calls.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;

    private long time;
    public CharSequence text;
    public int textColor;
    public int textShadowColor;
    public float textSize = -1;
    public int padding;
    public byte priority;
    public boolean isLive;
    public int visibility;
    public Duration duration;
    public Object tag;
    public final int type;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
