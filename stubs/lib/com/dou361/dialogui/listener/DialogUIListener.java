package com.dou361.dialogui.listener;

/** Stand-in for com.dou361.dialogui's listener (not served): the alert's two buttons call it. */
public interface DialogUIListener {
    void onPositive();

    void onNegative();
}
