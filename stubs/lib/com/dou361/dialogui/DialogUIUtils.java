package com.dou361.dialogui;

import android.app.Activity;
import android.app.AlertDialog;

import com.dou361.dialogui.listener.DialogUIListener;

/** Stand-in for com.dou361.dialogui (not served): a plain alert with OK and cancel buttons. */
public class DialogUIUtils {
    public static AlertDialog showAlert(Activity activity, CharSequence title, CharSequence message, final DialogUIListener listener) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> listener.onPositive())
                .setNegativeButton("取消", (dialog, which) -> listener.onNegative()).create();
    }
}
