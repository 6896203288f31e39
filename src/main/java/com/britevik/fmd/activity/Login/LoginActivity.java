/*
 * Sends the typed mobile and password to login or register through APIManager. On success it
 * stores the returned token in prefs, where later calls read it, posts UserEvent events and
 * closes. Failures go through Reply and only toast the server's message.
 */
package com.britevik.fmd.activity.Login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.britevik.common.ui.BaseActivity;
import com.britevik.fmd.R;
import com.britevik.fmd.api.APIManager;
import com.britevik.fmd.event.UserEvent;
import com.britevik.fmd.utils.PrefsUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/** Logs in or registers with mobile and password; either stores the token. */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewById
    EditText mobile, password;

    /** A registration logs the user in as well, so it posts loginEvent before registerEvent. */
    @Click({R.id.login, R.id.register})
    void submit(View button) {
        // Both buttons share this handler; the clicked view's id picks the endpoint.
        final boolean register = button.getId() == R.id.register;
        // The fields are read at click time and sent as typed, with no local checks.
        new APIManager().user_Login(this, register, mobile.getText().toString(), password.getText().toString(), new Reply() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                // The token is taken from data.token; APIManager sends this stored value with
                // every later request.
                PrefsUtil.setString(context, "token", response.optJSONObject("data").optString("token"));
                EventBus.getDefault().post(new UserEvent.loginEvent());
                if (register) {
                    EventBus.getDefault().post(new UserEvent.registerEvent());
                }
                finish();
            }
        });
    }
}
