/*
 * Keeps a registry of GSSDialog instances so they can be hidden together and shown again later, or
 * released together. hide and addHidingList record dialogs in a pending list, which resume shows
 * again and then empties. release calls release on every registered dialog and empties the
 * registry. addHidingList acts only on dialogs already registered.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSDialog;

import java.util.ArrayList;

/**
 * 统一管理Dialog,方便隐藏和释放
 */

public class DialogManager {
    ArrayList<GSSDialog> dialogMembers = new ArrayList<>();
    ArrayList<GSSDialog> hideMembers = new ArrayList<>();
    static DialogManager dialogManager;


    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (dialogManager == null) {
            dialogManager = new DialogManager();
        }
        return dialogManager;
    }

    /**
     * 需要管理的dialog进行注册
     *
     * @param dialog
     */
    public void registerDialog(GSSDialog dialog) {
        if (dialog != null && !dialogMembers.contains(dialog)) {
            dialogMembers.add(dialog);
        }
    }


    /**
     * 隐藏所有正在显示的dialog
     */
    public void hide() {
        // Dialogs of type WEB stay on screen but are still recorded, so resume calls show on them
        // as well; other showing dialogs are dismissed.
        for (GSSDialog dialog : dialogMembers) {
            if (dialog != null && dialog.isShowing()) {
                if (dialog.getType() != GSSDialog.TYPE.WEB) {
                    dialog.dismiss();
                }
                hideMembers.add(dialog);
            }
        }
    }

    /**
     * 将已注册的dialog隐藏，等待恢复
     */
    public void addHidingList(GSSDialog dialog) {
        if (dialogMembers.contains(dialog)) {
            dialog.hide();
            hideMembers.add(dialog);
        }
    }

    /**
     * 恢复显示dialog
     */
    public void resume() {
        for (GSSDialog dialog : hideMembers) {
            if (dialog != null) {
                dialog.show();
            }
        }
        hideMembers.clear();
    }

    /**
     * 释放所有dialog
     */
    public void release() {
        // registerDialog rejects null, so the registry holds no null entries to check here.
        for (GSSDialog dialog : dialogMembers) {
            dialog.release();
        }
        dialogMembers.clear();
    }
}
