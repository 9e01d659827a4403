/*
 * Builds an AlertDialog with up to three buttons from resource ids and forwards each button click,
 * tagged with the caller's dialogId, to a single WarningDialogListener, so one listener can serve
 * several dialogs by switching on the id.
 */
package com.syvitia.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 对话框工厂
 */
public class DialogFactory {

    /**
     * 提示对话框的按钮回调，参数为创建时传入的dialogId
     */
    public interface WarningDialogListener {
        void onWarningDialogOK(int id);

        void onWarningDialogMiddle(int id);

        void onWarningDialogCancel(int id);
    }

    /**
     * 创建（不显示）一个提示对话框。A resource id of 0 leaves out the icon, the title or the
     * button it stands for. The buttons report to listener with dialogId.
     *
     * @param okTextRes     确定按钮 → onWarningDialogOK
     * @param cancelTextRes 取消按钮 → onWarningDialogCancel
     * @param middleTextRes 中间按钮 → onWarningDialogMiddle
     */
    public static Dialog createWarningDialog(Activity activity, int iconRes, int titleRes, int msgRes,
            int okTextRes, int cancelTextRes, int middleTextRes, final int dialogId,
            final WarningDialogListener listener, boolean cancelable) {
        // An Activity is needed here because a dialog window must be attached to an activity's
        // window.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (msgRes != 0) {
            builder.setMessage(msgRes);
        }
        if (okTextRes != 0) {
            // The listener is called without a null check, so it must be non-null whenever any
            // button id is non-zero; AlertDialog buttons also dismiss the dialog after the click.
            builder.setPositiveButton(okTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onWarningDialogOK(dialogId);
                }
            });
        }
        if (cancelTextRes != 0) {
            builder.setNegativeButton(cancelTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onWarningDialogCancel(dialogId);
                }
            });
        }
        if (middleTextRes != 0) {
            builder.setNeutralButton(middleTextRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onWarningDialogMiddle(dialogId);
                }
            });
        }
        // When false, back press and outside touches do nothing; when true, such a cancel calls no
        // listener method, because no cancel listener is set.
        builder.setCancelable(cancelable);
        return builder.create();
    }
}
