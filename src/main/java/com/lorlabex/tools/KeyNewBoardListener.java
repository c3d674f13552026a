/*
 * Adds nothing to KeyBoardListener. The constructor only passes the activity on.
 */
package com.lorlabex.tools;

import android.app.Activity;

/**
 * 软键盘显示/隐藏监听, 同 {@link KeyBoardListener}
 */
public class KeyNewBoardListener extends KeyBoardListener {

    public KeyNewBoardListener(Activity activity) {
        super(activity);
    }
}
