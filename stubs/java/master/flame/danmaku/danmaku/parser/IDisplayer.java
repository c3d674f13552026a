// Stand-in for DanmakuFlameMaster (not served by any registry): a plain barrage renderer with the members our code calls.
package master.flame.danmaku.danmaku.parser;

public interface IDisplayer {
    float getDensity();
}
