// Stand-in for DanmakuFlameMaster (not served by any registry): a plain barrage renderer with the members our code calls.
package master.flame.danmaku.danmaku.model;

public class Duration {
    public long value;

    private final long initial;

    public Duration(long initialDuration) {
        initial = initialDuration;
        value = initialDuration;
    }

    /** Scales the duration: value = initial * factor. */
    public void setFactor(float factor) {
        value = (long) (initial * factor);
    }
}
