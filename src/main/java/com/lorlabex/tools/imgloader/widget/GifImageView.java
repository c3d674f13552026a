/*
 * ImageView that plays an android.graphics.Movie itself instead of relying on the image drawable.
 * setGifResource either loads a movie, computing scale and offsets from the scale type and the
 * given size, or clears it and shows a fallback bitmap. play restarts timing with a loop count.
 * onDraw derives the frame time from the elapsed clock, draws the frame scaled, and schedules the
 * next frame while the view is visible. The visibility callbacks restart or stop that redraw
 * chain, and detaching drops the movie.
 */
package com.lorlabex.tools.imgloader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class GifImageView extends ImageView {

    /**
     * Null means no animation; onDraw then draws only what the ImageView itself shows.
     */
    private Movie mMovie;
    private long mMovieStart;
    /**
     * Offsets are in movie pixels, applied after the canvas scale, which is why calGifScale
     * divides them by the scale.
     */
    private float mOffsetX;
    private float mOffsetY;

    private String mSrcPath;
    private float mScaleX = 1.f;
    private float mScaleY = 1.f;

    /**
     * Milliseconds per loop; 0 makes getCurrentFrameTime always return 0.
     */
    private int movieDuration;
    /**
     * Subtracted from the clock before computing the frame; it is reset to 0 in play and reset.
     */
    private long offsetTime;

    private volatile boolean mPaused;
    private volatile boolean hasStart;

    private static final int DEFAULT_DURATION = 1000;
    private static final int CYCLE_PLAY = -1;
    /**
     * Number of loops to play; CYCLE_PLAY (-1) loops forever.
     */
    private int counts = CYCLE_PLAY;

    private boolean mVisible = true;

    /**
     * Fraction of the current loop already played, updated on each frame computation.
     */
    float percent;

    public GifImageView(Context context) {
        super(context);
    }

    /**
     * 资源有变化将终止原先播放，以最后设置的为准开始新播放
     **/
    public void setGifResource(Movie movie, String gifCurPath, Bitmap defaultBitmap, int currentWidth, int currentHeight) {
        // 在重新设置前恢复最原始的状态
        // 直接调用以保证后面的逻辑使用最原始的值
        if (mSrcPath == null || !mSrcPath.equals(gifCurPath)){
            // The state is reset only when the path changes, so setting the same path again keeps
            // the running start time and playback continues.
            reset();
        }
        if (null == movie) {
            mSrcPath = null;
            mMovie = null;
            movieDuration = 0;
            mScaleX = 1.f;
            mScaleY = 1.f;
            setImageBitmap(defaultBitmap);
        } else {
            mSrcPath = gifCurPath;
            mMovie = movie;
            // A movie reporting a duration of 0 gets 1000 ms, so the division and modulo in
            // getCurrentFrameTime stay valid.
            movieDuration = mMovie.duration() == 0 ? DEFAULT_DURATION : mMovie.duration();
            calGifScale(currentWidth, currentHeight);
            // Clearing the bitmap keeps the fallback image from being drawn underneath the movie.
            setImageBitmap(null);
        }
        postInvalidate();
    }

    /**
     * @return 非同资源上使用同一个Movie会播不动
     */
    public Movie getMovieIfFromSrcPath(String gifCurPath) {
        // Returns the movie only when the paths match, matching the doc comment that a shared
        // Movie stalls on a different source.
        if (null != mMovie && mSrcPath != null && gifCurPath != null && mSrcPath.equals(gifCurPath)) {
            return mMovie;
        }
        return null;
    }

    /**
     * gif 拉伸在此类中处理，而非大部分时候无意义的外部设置
     **/
    private void calGifScale(int curWidth, int curHeight) {
        // Must be called with mMovie already set. FIT_START draws at the movie's native size from
        // the top-left corner.
        Movie movie = mMovie;
        if (getScaleType() == ScaleType.FIT_START) {
            mScaleX = 1;
            mScaleY = 1;
            mOffsetX = 0;
            mOffsetY = 0;
        } else if (getScaleType() == ScaleType.FIT_XY) {
            mScaleX = 1.0f * curWidth / movie.width();
            mScaleY = 1.0f * curHeight / movie.height();
            mOffsetX = 0;
            mOffsetY = 0;
        } else if (getScaleType() == ScaleType.FIT_CENTER) {
            // Example: a 200x100 view with a 100x100 movie gives min(2, 1) = 1, so mOffsetX = (200
            // - 100) / 2 / 1 = 50 and mOffsetY = 0.
            mScaleY = mScaleX = Math.min((1.0f * curWidth / movie.width()), (1.0f * curHeight / movie.height()));
            float movieWidth = movie.width() * mScaleX;
            float movieHeight = movie.height() * mScaleY;
            mOffsetX = (curWidth - movieWidth) / 2f / mScaleX;
            mOffsetY = (curHeight - movieHeight) / 2f / mScaleY;
        } else if (getScaleType() == ScaleType.CENTER_CROP) {
            // Example: a 200x100 view with a 100x100 movie gives max(2, 1) = 2 and a 200x200 draw,
            // so mOffsetY = (100 - 200) / 2 / 2 = -25 movie pixels, which is -50 on screen.
            mScaleY = mScaleX = Math.max((1.0f * curWidth / movie.width()), (1.0f * curHeight / movie.height()));
            float movieWidth = movie.width() * mScaleX;
            float movieHeight = movie.height() * mScaleY;
            mOffsetX = (curWidth - movieWidth) / 2f / mScaleX;
            mOffsetY = (curHeight - movieHeight) / 2f / mScaleY;
        } else {
            // Any other scale type (CENTER, MATRIX, …) throws out of setGifResource.
            throw new IllegalArgumentException("Unsupported types: " + getScaleType());
        }
    }

    public void play(int count) {
        counts = count;
        // Restarts timing only; duration, scale and offsets of the loaded movie are kept.
        mMovieStart = SystemClock.elapsedRealtime();
        mPaused = false;
        hasStart = true;
        offsetTime = 0;
        invalidate();
    }

    //重置参数
    private void reset() {
        // 重新设置起始时间
        mMovieStart = SystemClock.elapsedRealtime();
        mPaused = false;
        hasStart = true;

        movieDuration = 0;
        offsetTime = 0;

        mScaleX = 1.f;
        mScaleY = 1.f;
        mOffsetX = 0f;
        mOffsetY = 0f;
    }

    private int getCurrentFrameTime() {
        if (movieDuration == 0) {
            return 0;
        }
        // 根据播放时间计算当前的播放次数
        long now = SystemClock.elapsedRealtime() - offsetTime;
        // Example: with a duration of 1000 and 2500 ms elapsed, curLoop is 2 and time is 500, so
        // percent is 0.5; with counts = 2 playback stops here instead.
        int curLoop = (int) ((now - mMovieStart) / movieDuration);
        if (counts != CYCLE_PLAY && curLoop >= counts) {
            // 播放结束
            hasStart = false;
            // Frame 0 is drawn once more, and then onDraw sees hasStart false and stops scheduling
            // redraws, leaving the first frame on screen.
            return 0;
        }
        float time = (now - mMovieStart) % movieDuration;
        percent = time / movieDuration;
        return (int) time;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Movie movie = mMovie;
        if (null != movie) {
            // While paused or finished, the current frame is redrawn without requesting another.
            if (!mPaused && hasStart) {
                movie.setTime(getCurrentFrameTime());
                drawMovieFrame(canvas, movie);
                // Each drawn frame requests the next one, which keeps the animation running
                // through onDraw.
                invalidateView();
            } else {
                drawMovieFrame(canvas, movie);
            }
        }
    }

    private void drawMovieFrame(Canvas canvas, Movie movie) {
        // Save and restore keep the movie's scale from affecting anything drawn afterwards.
        canvas.save();
        canvas.scale(mScaleX, mScaleY);
        movie.draw(canvas, mOffsetX, mOffsetY);
        canvas.restore();
    }

    private void invalidateView() {
        // When the view is hidden, no new frame is posted, so the chain ends; the visibility
        // callbacks call this again to restart it once the view is visible.
        if (mVisible) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, nothing is animated and getMovieIfFromSrcPath returns null until
        // setGifResource supplies a movie again.
        mMovie = null;
    }
}
