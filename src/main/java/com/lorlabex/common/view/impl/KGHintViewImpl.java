/*
 * Concrete hint dialog drawn from bundled asset images. initView stacks the parts around a centred
 * background image: the title is pinned to its top and the button row sits near its bottom. The
 * time line sits above the buttons, and the message fills the space between the title and the time
 * line. Every size is realSize of a fixed unit value, so the whole dialog scales together.
 * layoutViews later places whichever buttons the setters created, either side by side or one
 * centred.
 */
package com.lorlabex.common.view.impl;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGHintViewImpl
    extends KGHintView {

  public KGHintViewImpl() {
    super(KGTools.getActivity());
    super.setCancelable(false);
  }

  @Override
  public float calculateScale() {
    // Returns the scale UIUtil.calculateScale derives from 1136 and 640; the base constructor
    // stores it before initView.
    return UIUtil.calculateScale(new int[]{1136, 640});
  }

  @Override
  protected void initView() {
    ImageView rl_bg = new ImageView(getContext());
    rl_bg.setId(VTools.getId());
    rl_bg.setScaleType(ImageView.ScaleType.FIT_XY);
    int W = realSize(608f);
    int H = realSize(370f);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(W, H);
    // The background is the anchor that the title, button row and close icon align to by id, so it
    // gets an id and is added first.
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    addView(rl_bg, params);
    ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png").skipMemoryCache()
            .size(params.width, params.height).into(rl_bg);

    int width = params.width;
    int height = params.height;
    int paddingH = realSize(5f);
    int spW1 = realSize(10f);
    int spT_B = realSize(10f);

    int H1 = realSize(55f);
    //=============================   TITLE  ===============================
    tv_title = new TextView(getContext());
    tv_title.setId(VTools.getId());
    tv_title.setSingleLine();
    tv_title.setTextColor(Color.rgb(230, 216, 188));
    tv_title.setGravity(Gravity.CENTER);//居中
    // H1 doubles as side padding, which keeps the title text clear of the H1-square close icon at
    // the title's right end.
    tv_title.setPadding(H1, 0, H1, 0);//H1作为标题左右间距
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(width, H1);
    titleParams.addRule(RelativeLayout.ALIGN_LEFT, rl_bg.getId());
    titleParams.addRule(RelativeLayout.ALIGN_TOP, rl_bg.getId());
    addView(tv_title, titleParams);

    //=============================   Buttons  ===============================
    rl_btns = new RelativeLayout(getContext());
    rl_btns.setId(VTools.getId());
    int H3 = realSize(64f);
    RelativeLayout.LayoutParams btnsParams = new RelativeLayout.LayoutParams(width, H3);
    btnsParams.addRule(RelativeLayout.ALIGN_BOTTOM, rl_bg.getId());
    btnsParams.addRule(RelativeLayout.ALIGN_LEFT, rl_bg.getId());
    // Lifts the row off the background's bottom edge by 25 plus spT_B scaled units, which is 35 at
    // scale 1.
    btnsParams.bottomMargin = realSize(25f) + spT_B;

    addView(rl_btns, btnsParams);

    //=============================   remainTime  ===============================
    tv_time = new TextView(getContext());
    tv_time.setSingleLine();
    tv_time.setGravity(Gravity.CENTER);
    tv_time.setTextColor(Color.WHITE);
    int H2 = realSize(40f);
    RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(width - spW1 * 4, H2);
    timeParams.addRule(RelativeLayout.ABOVE, rl_btns.getId());
    timeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    timeParams.bottomMargin = realSize(10f);
    addView(tv_time, timeParams);

    //=============================   MESSAGE   ===============================

    tv_message = new TextView(getContext());
    tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    tv_message.setTextColor(Color.rgb(173, 164, 147));
    int padding = realSize(50f);
    tv_message.setPadding(padding, 0, padding, 0);
    // remaining height after title, buttons, time and their margins
    int H4 = height - paddingH - spT_B
        - titleParams.height - titleParams.topMargin - titleParams.bottomMargin
        - btnsParams.height - btnsParams.topMargin - btnsParams.bottomMargin
        - timeParams.height - timeParams.topMargin - timeParams.bottomMargin;
    // At scale 1, H4 is 370 - 5 - 10 - 55 - 64 - 35 - 40 - 10 = 151. Each term is rounded on its
    // own, so at other scales H4 can differ by a pixel or two from 151 times SCALE.
    RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(width - spW1 * 2, H4);
    messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    messageParams.addRule(RelativeLayout.BELOW, tv_title.getId());
    messageParams.addRule(RelativeLayout.ABOVE, tv_time.getId());
    addView(tv_message, messageParams);
  }

  @Override
  protected void createCloseButton() {
    iv_close = new ImageView(getContext());
    iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
    ViewGroup.LayoutParams params = tv_title.getLayoutParams();
    // Square with side equal to the title height, so the icon fits the title band.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params.height, params.height);
    layoutParams.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
    layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
    layoutParams.rightMargin = realSize(2f);
    addView(iv_close, layoutParams);
    ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").skipMemoryCache()
            .size(layoutParams.width, layoutParams.height).into(iv_close);
  }

  @Override
  protected TextView createBtnView() {
    TextView textView = new TextView(getContext());
    textView.setId(VTools.getId());
    textView.setSingleLine();
    textView.setTextColor(Color.rgb(235, 229, 217));
    textView.setGravity(Gravity.CENTER);
    int padding = realSize(10f);
    // Bottom padding of 15 against 10 elsewhere raises the text within the button image.
    textView.setPadding(padding, padding, padding, realSize(15f));
    // The 64-unit height matches rl_btns, so a button fills the row vertically.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realSize(259f), realSize(64f));
    textView.setLayoutParams(params);
    return textView;
  }

  @Override
  protected void layoutViews() {
    if (tv_first != null && tv_second != null) {
      RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
      RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
      int params3 = rl_btns.getLayoutParams().width;
      int spw = realSize(20f);
      // Splits the leftover row width evenly into outer margins. At scale 1, (608 - 20 - 259 -
      // 259) / 2 = 35, so the buttons span 35..294 and 314..573, with the 20 gap split 10 and 10.
      int spwf = (params3 - spw - params1.width - params2.width) / 2;
      params1.leftMargin = spwf;
      params1.rightMargin = spw / 2;
      rl_btns.addView(tv_first, params1);
      // The second button anchors to the right edge, so its right margin spwf mirrors the first
      // button's left margin.
      params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params2.leftMargin = params1.rightMargin;
      params2.rightMargin = spwf;
      rl_btns.addView(tv_second, params2);
    } else if (tv_first != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
      // A lone button is centred in the row, whichever setter created it.
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      rl_btns.addView(tv_first, params);
    } else if (tv_second != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      rl_btns.addView(tv_second, params);
    }

  }
}
