package com.britevik.fmd.activity.Login;

import android.content.Context;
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

    @Click
    void login() {
        new APIManager().user_Login(this, mobile.getText().toString(), password.getText().toString(), new Logged(false));
    }

    @Click
    void register() {
        new APIManager().user_Register(this, mobile.getText().toString(), password.getText().toString(), new Logged(true));
    }

    /** A registration logs the user in as well, so it posts loginEvent before registerEvent. */
    class Logged extends Reply {
        final boolean registered;

        Logged(boolean registered) {
            this.registered = registered;
        }

        @Override
        public void Success(Context context, JSONObject response, int result) {
            PrefsUtil.setString(context, "token", response.optJSONObject("data").optString("token"));
            EventBus.getDefault().post(new UserEvent.loginEvent());
            if (registered) {
                EventBus.getDefault().post(new UserEvent.registerEvent());
            }
            finish();
        }
    }
}
