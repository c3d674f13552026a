// Stand-in for Tencent VAP (not served by any registry): a plain animation view that tells its listener what the
// player would (config ready, started, a frame, completed, failed) without decoding the file.
package com.tencent.qgame.animplayer;

public class AnimConfig {
    /**
     * Fixed values here; VAP reads these from the file.
     */
    public int fps = 20;
    public int totalFrames = 20;
}
