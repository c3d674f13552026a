/*
 * Base for a modal hint dialog with a title, a message, a remaining-time line, up to two buttons
 * and an optional close icon. The constructor fixes the scale first and then calls the subclass's
 * initView, which must create tv_title, tv_message, tv_time and rl_btns. The fluent setters size
 * text with realSizeF and fit it to each view's layout params. Buttons are built lazily by
 * createBtnView but are only placed into rl_btns by layoutViews, which show runs just before
 * handing the view to KGTools. Detaching notifies the closed listener.
 */
package com.lorlabex.common.view;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.common.view.impl.KGHintViewImpl;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

public abstract class KGHintView
    extends KGViewGroup
    implements ICalRealScale {

  /**
   * Read by every size helper; it is assigned before initView, so subclass layout code already
   * sees the final scale.
   */
  private float SCALE;

  protected ImageView iv_close;
  protected RelativeLayout rl_btns;

  protected TextView tv_title;
  protected ScrollView scrollView;
  protected TextView tv_message;
  protected TextView tv_time;

  protected TextView tv_first;
  protected TextView tv_second;

  protected OnKGViewClosedListener mOnViewClosedListener;

  public static KGHintView create() {
    return new KGHintViewImpl();
  }

  public KGHintView(Activity context) {
    super(context);
    SCALE = calculateScale();
    initView();
  }

  @Override
  public float currentScale() {
    return SCALE;
  }

  @Override
  public int realSize(float originSize) {
    // Truncates toward zero: with SCALE 0.9, realSize(55f) gives 49 rather than 49.5.
    return (int) (SCALE * originSize);
  }

  @Override
  public float realSizeF(float originSize) {
    return SCALE * originSize;
  }

  protected abstract void initView();

  protected abstract void layoutViews();

  protected abstract TextView createBtnView();

  protected abstract void createCloseButton();

  public KGHintView setTitleText(String text) {
    // The paint size is set before fitting, so TvUtil starts from 30 scaled units and fits within
    // the title's layout width and height; those params exist only after initView.
    tv_title.getPaint().setTextSize(realSizeF(30f));
    ViewGroup.LayoutParams params = tv_title.getLayoutParams();
    TvUtil.autoFitText(tv_title, text, params.width, params.height);
    return this;
  }

  public KGHintView setMessage(CharSequence text) {
    tv_message.getPaint().setTextSize(realSizeF(22f));
    ViewGroup.LayoutParams params = tv_message.getLayoutParams();
    // The text is converted to String, so spans are not kept here; setSpanMessage keeps them and
    // enables link taps instead.
    TvUtil.autoFitMoreLineWithNoPadding(tv_message, text.toString(), params.width, params.height);
    return this;
  }

  public KGHintView setSpanMessage(CharSequence text) {
    tv_message.getPaint().setTextSize(realSizeF(22f));
    // LinkMovementMethod makes ClickableSpan regions in the message respond to taps.
    tv_message.setMovementMethod(LinkMovementMethod.getInstance());
    tv_message.setText(text);
    return this;
  }

  public KGHintView setRemandTime(CharSequence text) {
    tv_time.getPaint().setTextSize(realSizeF(18f));
    tv_time.setText(text);
    return this;
  }

  public KGHintView setMessageGravity(int gravity) {
    tv_message.setGravity(gravity);
    return this;
  }

  public KGHintView setFirstBtnText(String text) {
    // The button is created on first use by any first-button setter, in any order; its size comes
    // from the layout params that createBtnView sets.
    if (tv_first == null) tv_first = createBtnView();

    tv_first.getPaint().setTextSize(realSizeF(26f));
    ViewGroup.LayoutParams params = tv_first.getLayoutParams();
    TvUtil.autoFitText(tv_first, text, params.width, params.height);
    return this;
  }

  public KGHintView setFirstBtnTextColor(int color) {
    if (tv_first == null) tv_first = createBtnView();
    tv_first.setTextColor(color);
    return this;
  }

  public KGHintView setFirstBtnBackground(String url) {
    if (tv_first == null) tv_first = createBtnView();
    ViewGroup.LayoutParams params = tv_first.getLayoutParams();
    // The image is loaded at the button's layout-param size and skips the memory cache.
    ImgLoader.load(url).skipMemoryCache().asDrawable()
        .size(params.width, params.height).into(tv_first);
    return this;
  }

  public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> listener) {
    if (tv_first == null) tv_first = createBtnView();
    tv_first.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The listener receives this hint view as well as the clicked view, so it can close or
        // update the dialog.
        listener.onClick(KGHintView.this, view);
      }
    });
    return this;
  }

  public KGHintView setSecondBtnText(String text) {
    if (tv_second == null) tv_second = createBtnView();

    tv_second.getPaint().setTextSize(realSizeF(26f));
    ViewGroup.LayoutParams params = tv_second.getLayoutParams();
    TvUtil.autoFitText(tv_second, text, params.width, params.height);
    return this;
  }

  public KGHintView setSecondBtnTextColor(int color) {
    if (tv_second == null) tv_second = createBtnView();

    tv_second.setTextColor(color);
    return this;
  }

  public KGHintView setSecondBtnBackground(String url) {
    if (tv_second == null) tv_second = createBtnView();

    ViewGroup.LayoutParams params = tv_second.getLayoutParams();
    ImgLoader.load(url).skipMemoryCache().asDrawable()
        .size(params.width, params.height).into(tv_second);
    return this;
  }

  public KGHintView setSecondBtnClickListener(OnKGClickListener listener) {
    if (tv_second == null) tv_second = createBtnView();
    tv_second.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onClick(KGHintView.this, view);
      }
    });
    return this;
  }

  public KGHintView setCloseBtnClickListener(OnKGClickListener listener) {
    // iv_close is built here, so the close icon exists only once this listener is set.
    createCloseButton();
    iv_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onClick(KGHintView.this, view);
      }
    });
    return this;
  }

  public KGHintView setOnKGViewClosedListener(OnKGViewClosedListener listener) {
    this.mOnViewClosedListener = listener;
    return this;
  }

  public KGHintView setWindowId(String text) {
    setWindowIdentifier(text);
    return this;
  }

  public KGHintView setWindowGroupId(String text) {
    setWindowGroup(text);
    return this;
  }

  public void show() {
    // Buttons join rl_btns only at this point, so button setters must run before show for the
    // buttons to appear.
    layoutViews();
    KGTools.showKGView(this);
  }

  @Override
  protected void onDetached() {
    // Fires on every detach, whatever removed the view.
    if (mOnViewClosedListener != null) mOnViewClosedListener.onClosed(this);
  }

}
