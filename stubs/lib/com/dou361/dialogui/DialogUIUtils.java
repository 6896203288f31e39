package com.dou361.dialogui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dou361.dialogui.listener.DialogUIListener;

/** Stand-in for com.dou361.dialogui (not served): a plain alert with OK and cancel buttons. */
public class DialogUIUtils {
    public static AlertDialog showAlert(Activity activity, CharSequence title, CharSequence message, final DialogUIListener listener) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositive();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegative();
                    }
                }).create();
    }
}
