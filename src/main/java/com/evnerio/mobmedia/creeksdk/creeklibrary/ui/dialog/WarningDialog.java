/*
 * Shows a modal warning with a message and a single confirm button. Both a tap on the button area
 * and a released Back key only call the listener's commitClick. The dialog never dismisses itself,
 * so the caller must set a listener and close it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;

public class WarningDialog extends GSSDialog{
  private TextView describeText;
  private StrokeTextView commitBtn;
  private WarningListener listener;

  public WarningDialog(@NonNull Context context) {
    super(context, R.style.gss_res_settings_dialog);
    View view = LayoutInflater.from(context).inflate(R.layout.gss_res_dialog_warning_layout, null);
    setContentView(view);
    setDialogStyle();
    setCanceledOnTouchOutside(false);
    // Calls the private View overload below, not the empty Context override.
    initView(view);
  }

  @Override
  protected void initView(Context context) {

  }

  @Override
  protected void initTextView() {

  }

  private void initView(View view){
    describeText = view.findViewById(R.id.tv_text_describe);
    commitBtn = view.findViewById(R.id.fl_commit_btn);
    FrameLayout commitLayout = view.findViewById(R.id.fl_commit_layout);
    commitLayout.setOnClickListener(v -> {
      if(listener != null){
        listener.commitClick();
      }
    });
    setOnKeyListener((dialog, keyCode, event) -> {
      // Acts only on a key-up that was not cancelled, so each Back press calls the listener once;
      // returning true consumes the key so the dialog is not cancelled.
      if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()){
        if(listener != null){
          listener.commitClick();
        }
        return true;
      }
      return false;
    });
  }


  /**
   * Shows the dialog first, then sets the text; an empty or null buttonText keeps the button label
   * from the layout.
   */
  public void showDialog(String text,String buttonText){
    show();
    describeText.setText(text);
    if(!TextUtils.isEmpty(buttonText)){
      commitBtn.setStrokeText(buttonText);
    }
  }

  public void setWarningListener(WarningListener listener) {
    this.listener = listener;
  }

  public interface WarningListener{
    void commitClick();
  }

}
