/*
 * Absolute-position container for game buttons. layoutButton turns fractional position and size
 * values into a pixel size and pixel margins relative to this frame, then either adds the button
 * or updates its params. updateButtonLayout runs that again for every child tagged with an
 * RTMGameBoxBean.Button, so buttons keep their relative place after the frame is resized. All
 * pixel values come from getWidth and getHeight, which are 0 until the frame has been laid out.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.GameBtnScale;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;

public class FrameGameBoxView extends FrameLayout {
    private Context mContext;
    public FrameGameBoxView(Context context) {
        super(context);
        mContext=context;
        init();
    }

    public FrameGameBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init();
    }

    public FrameGameBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        init();
    }

    private void init(){

    }

    /**
     * width and height are fractions of one side chosen by scale: the frame height when scale
     * equals GameBtnScale.Y.mScale, otherwise the frame width. initX and initY are fractions of
     * the frame's width and height that mark the button's centre. The centre is then clamped so
     * the button stays inside the frame.
     */
    public void layoutButton(View view, float initX, float initY, float width, float height, String scale, boolean isLayout){
        int paranetW=getWidth();
        int paranetH=getHeight();
        // The pixel size is set on the iv_lottery_image child, while the outer view only gets
        // margins and WRAP_CONTENT.
        ImageView view_width=view.findViewById(R.id.iv_lottery_image);
        ConstraintLayout.LayoutParams lp=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        int btW=0,btH=0,btX=0,btY=0;
        int targetButtonSize = 0;
        if (GameBtnScale.Y.mScale.equals(scale)) {
            targetButtonSize = paranetH;
        }else {
            targetButtonSize = paranetW;
        }
        btW= (int) (targetButtonSize *width);
        btH= (int) (targetButtonSize *height);
        int tempBtX= (int) (paranetW *initX);
        int tempBtY= (int) (paranetH *initY);
        // Example: frame 1000x500, scale Y, width 0.2 gives btW 100. initX 0.98 puts the centre at
        // 980, and 980 + 50 passes 1000, so btX becomes 900 and the right edge sits on the frame
        // edge. A centre left of 50 snaps btX to 0.
        if (tempBtX < btW / 2) {
            btX = 0;
        } else {
            if (tempBtX + btW / 2 > paranetW) {
                btX = paranetW - btW;
            }else {
                btX = tempBtX - btW / 2;
            }
        }
        // Same clamp on the vertical axis, using btH and the frame height.
        if (tempBtY < btH / 2) {
            btY = 0;
        }else {
            if (tempBtY + btH / 2 > paranetH) {
                btY = paranetH - btH;
            }else {
                btY = tempBtY - btH / 2;
            }
        }
        lp.width=btW;
        lp.height=btH;
        view_width.setLayoutParams(lp);
        FrameLayout.LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(btX);
        layoutParams.topMargin=btY;
        // true adds the view as a new child. false only replaces the params of a view already in
        // the frame, which is how updateButtonLayout calls it.
        if (isLayout) {
            addView(view, layoutParams);
        }else {
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * 刷新所有按钮位置
     */
    public void updateButtonLayout(){
        for (int i = 0; i <getChildCount() ; i++) {
            View buttonView=getChildAt(i);
            Object tag=buttonView.getTag();
            // Children without a Button tag are left where they are.
            if (tag instanceof RTMGameBoxBean.Button) {
                RTMGameBoxBean.Button button= (RTMGameBoxBean.Button) tag;
                layoutButton(buttonView, button.getPosition().getX(),
                        button.getPosition().getY(), button.getSize().getW(),
                        button.getSize().getH(),
                        button.getSize().getScale(), false);
            }
        }
    }
}
