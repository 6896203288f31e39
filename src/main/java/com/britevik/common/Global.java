/*
 * Shared helpers for actions that need a login. AlertLogin sends a logged-out user to the login
 * screen. toCert checks the stored token and the submitted flag before sending a certification
 * code to the server. changeStatus copies a certification's status from the AuthenModel into its
 * model.
 */
package com.britevik.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.britevik.fmd.activity.Login.LoginActivity_;
import com.britevik.fmd.api.APIManager;
import com.britevik.fmd.model.AuthenModel;
import com.britevik.fmd.model.CertificationModel;
import com.britevik.fmd.utils.PrefsUtil;

public class Global {

    /** Asks the user to log in; its button opens LoginActivity. */
    public static void AlertLogin(final Context context) {
        // The dialog only offers the way to LoginActivity; cancelling does nothing.
        new AlertDialog.Builder(context).setTitle("提示").setMessage("您还没有登录，请先登录")
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity_.intent(context).start();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /** Submits the certification code, unless the user is logged out or it is already submitted. */
    public static void toCert(Context context, AuthenModel authenModel, String code, int isTiJiao, APIManager.APIManagerInterface.baseBlock block) {
        // A null token is taken as logged out, so only the login dialog is shown and no request is
        // made.
        if (PrefsUtil.getString(context, "token") == null) {
            AlertLogin(context);
        } else if (isTiJiao == 1) {
            // A value of 1 marks the item as already submitted, so a toast replaces the request;
            // any other value submits.
            Toast.makeText(context, "该项已认证", Toast.LENGTH_SHORT).show();
        } else {
            // The reply, success or failure, reaches block on the main thread.
            new APIManager().cert_SubmitCert(context, code, block);
        }
    }

    public static void changeStatus(CertificationModel model, AuthenModel authenModel) {
        // Looks up the status by the model's code, so rows that read getIsTiJiao show the new
        // state.
        model.setIsTiJiao(authenModel.getStatus(model.getCode()));
    }
}
