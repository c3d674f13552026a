/*
 * Routes an RTMGameBoxBean to one GameButton in one of two layouts. A list whose last button
 * carries a position goes to a lazily created FrameGameBoxView that fills the parent. Any other
 * non-empty list goes to the LinearGameBoxView given at construction. In both cases
 * setLinearLayout records the mode before the bean reaches GameButton.setContent. The remaining
 * public methods forward the callback, nativeToH5 calls, H5 caching and view clearing to that same
 * GameButton.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SmallGameWebView;

import java.util.List;

import org.json.JSONObject;

public class GameBoxManager {
    private Context mContext;
    /**
     * Null until the first frame-mode show, then reused for every later one.
     */
    private FrameGameBoxView mFrameGameBoxView;
    private LinearGameBoxView mLinearGameBoxView;
    private GameButton mGameButton;

    public GameButton getGameButton() {
        return mGameButton;
    }

    /**
     * The frame box is not created here; only the linear box and the web root layout are handed to
     * GameButton.
     */
    public GameBoxManager(Context context, LinearGameBoxView linearGameBoxView,FrameLayout rootLayout){
        mContext=context;
        mGameButton=new GameButton(context);
        mLinearGameBoxView=linearGameBoxView;
        mGameButton.setLinearGameBoxView(linearGameBoxView);
        mGameButton.setWebRootLayout(rootLayout);
    }
    /**
     * The flag is overwritten on each pass, so the result follows the last button only: true when
     * that button has a position. An empty list returns false.
     */
    private boolean isFrameGameBox(List<RTMGameBoxBean.Button> buttons){
        boolean isFrame=false;
        for (RTMGameBoxBean.Button button : buttons) {
            if (button.getPosition()!=null) {
                isFrame=true;
            }else {
                isFrame=false;
            }
        }
        return isFrame;
    }

    public void showGameBoxView(ViewGroup parentView, Object obj, long delay, boolean isGame){
        if (obj instanceof RTMGameBoxBean) {
            RTMGameBoxBean gameBoxBean= (RTMGameBoxBean) obj;
            List<RTMGameBoxBean.Button> buttons=gameBoxBean.getButtons();
            // A null or empty list skips the mode choice and goes straight to setContent, leaving
            // the previous linear or frame setting in place.
            if (buttons!=null&&buttons.size()!=0) {
                if (isFrameGameBox(gameBoxBean.getButtons())) {
                    mGameButton.setLinearLayout(false);
                    showFrameGameBoxView(parentView, gameBoxBean, delay, isGame);
                }else {
                    mGameButton.setLinearLayout(true);
                    showLinearGameBoxView(gameBoxBean, delay, isGame);
                }
            }else {
                mGameButton.setContent(gameBoxBean, delay, isGame);
            }

        }
    }

    private void showLinearGameBoxView(Object obj, long delay, boolean isGame){
        Log.e("aaa","showLinearGameBoxView");
        mGameButton.setContent(obj, delay, isGame);
    }
    private void showFrameGameBoxView(ViewGroup parentView, Object obj, long delay, boolean isGame){
        // Without a parent the frame cannot be attached, so nothing is shown and setContent is not
        // called.
        if (parentView==null)
            return;
        Log.e("aaa","showFrameGameBoxView");
        if (mFrameGameBoxView==null) {
            mFrameGameBoxView=new FrameGameBoxView(mContext);
            mGameButton.setFrameGameBoxView(mFrameGameBoxView);
            ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            parentView.addView(mFrameGameBoxView, lp);
            // Registered only once, together with the frame's creation. A change in the parent's
            // right edge, such as a width change, re-places every tagged button. A change in
            // height alone does not.
            parentView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (right!=oldRight) {
                    mFrameGameBoxView.updateButtonLayout();
                }
            });
        }
        // setContent is queued on the frame rather than called at once. It runs after this call
        // returns, so the newly added frame can be laid out first.
        mFrameGameBoxView.post(() -> {
            mGameButton.setContent(obj, delay, isGame);
        });
    }

    public void setGameMSCallBack(GameMSCallBack msCallBack){
        mGameButton.setGameMSCallBack(msCallBack);
    }

    public void post(String function){
        // Calls the named function with an empty JSON object as its parameter.
        mGameButton.nativeToH5(new JSONObject(), function);

    }
    public void clearViews2(){
        mGameButton.clearViews2();
    }

    public void nativeToH5(JSONObject param, String function){
        mGameButton.nativeToH5(param, function);
    }

    public void cacheH5(String url) {
        Log.e("aaa","cacheH5:"+url+"--:"+mGameButton.isLinearLayout());
        // Each call builds a new SmallGameWebView for the given url.
        mGameButton.cacheH5(new SmallGameWebView(mContext), url, false);
    }

    public void clearViews(){
        mGameButton.clearViews();
    }

}
