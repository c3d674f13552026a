// Stand-in for Tencent VAP (not served by any registry): a plain animation view that tells its listener what the
// player would (config ready, started, a frame, completed, failed) without decoding the file.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;

public class AnimView extends FrameLayout {
    public static final int ERROR_FILE_NOT_FOUND = 10007;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAnimListener listener;
    private int loop = 1;
    private boolean running;
    private int frame;
    private int loopsLeft;
    private AnimConfig config;

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimListener(IAnimListener l) {
        listener = l;
    }

    /**
     * The scale type is ignored here, while VAP uses it to choose how the video is fitted into the
     * view.
     */
    public void setScaleType(ScaleType type) {
    }

    public void setLoop(int playLoop) {
        loop = Math.max(1, playLoop);
    }

    public boolean isRunning() {
        return running;
    }

    public void startPlay(File file) {
        if (file == null || !file.isFile()) {
            if (listener != null) {
                listener.onFailed(ERROR_FILE_NOT_FOUND, "file not found: " + file);
            }
            return;
        }
        // The config is fixed at 20 frames at 20 fps instead of being read from the file as VAP
        // does, so each loop lasts about one second.
        config = new AnimConfig();
        if (listener != null && !listener.onVideoConfigReady(config)) {
            return;
        }
        running = true;
        frame = 0;
        loopsLeft = loop;
        if (listener != null) {
            listener.onVideoStart();
        }
        handler.post(tick);
    }

    public void stopPlay() {
        handler.removeCallbacks(tick);
        if (running) {
            running = false;
            if (listener != null) {
                listener.onVideoDestroy();
            }
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (listener != null) {
                listener.onVideoRender(frame, config);
            }
            frame++;
            if (frame >= config.totalFrames) {
                frame = 0;
                loopsLeft--;
                if (loopsLeft <= 0) {
                    running = false;
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                    return;
                }
            }
            handler.postDelayed(this, 1000L / config.fps);
        }
    };
}
