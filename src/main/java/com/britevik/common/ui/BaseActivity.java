/*
 * Base for screens with a toolbar: it sets the toolbar title once the screen is created and
 * supplies reply handlers for APIManager calls. Reply toasts the server's message on failure.
 * finishWith builds on Reply to toast, post an EventBus event and close the screen on success.
 */
package com.britevik.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.britevik.fmd.R;
import com.britevik.fmd.api.APIManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/** A screen under the title bar of layout/toolbar: its title is the activity's label. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so the layout holding mToolbarTitleTV must be set by then or
        // findViewById returns null.
        super.onPostCreate(savedInstanceState);
        ((TextView) findViewById(R.id.mToolbarTitleTV)).setText(getTitle());
    }

    /**
     * Public with a View argument so a layout's onClick attribute can bind to it.
     */
    public void back(View view) {
        finish();
    }

    public void showMessage(JSONObject response) {
        // Reads message with optString, so a reply without that key still gives a toast rather
        // than throwing.
        Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();
    }

    /** Toasts the reply's message; on success also posts event and closes this screen. */
    public APIManager.APIManagerInterface.baseBlock finishWith(final Object event) {
        // The failure path comes from Reply, so only success is written here; the toast, the post
        // and the finish run in that order on the main thread.
        return new Reply() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                showMessage(response);
                EventBus.getDefault().post(event);
                finish();
            }
        };
    }

    /** A reply handler that toasts the server's message on failure. */
    public abstract class Reply implements APIManager.APIManagerInterface.baseBlock {
        /**
         * An inner class, so it can call the enclosing activity's showMessage; subclasses supply
         * only Success.
         */
        @Override
        public void Failure(Context context, JSONObject response, int result) {
            showMessage(response);
        }
    }
}
