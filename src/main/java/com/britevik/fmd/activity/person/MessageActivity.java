/*
 * Lists the user's messages as text rows and marks them read. load fetches the list and rebuilds
 * the adapter. A tap on an unread row or the all-read button sends a read request, after which
 * reloadWith posts a UserEvent and calls load again so the unread prefixes update. messages keeps
 * the last reply so tap positions map to its entries.
 */
package com.britevik.fmd.activity.person;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.britevik.common.ui.BaseActivity;
import com.britevik.fmd.R;
import com.britevik.fmd.api.APIManager;
import com.britevik.fmd.event.UserEvent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/** The user's messages; opening an unread one marks it read. */
@EActivity(R.layout.activity_message)
public class MessageActivity extends BaseActivity {
    @ViewById
    ListView listView;
    /**
     * Starts empty so a tap before the first load finds no entry; each successful load replaces
     * it.
     */
    JSONArray messages = new JSONArray();

    @AfterViews
    void load() {
        // Runs once the views are bound and again after each read request; every run builds a new
        // adapter.
        new APIManager().member_MessageList(this, new Reply() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                messages = response.optJSONArray("data");
                List<String> rows = new ArrayList<>();
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.optJSONObject(i);
                    // Rows whose isRead is 1 are plain; any other value gets the unread prefix,
                    // and the title and content go on two lines.
                    rows.add((message.optInt("isRead") == 1 ? "" : "[未读] ") + message.optString("title") + "\n" + message.optString("content"));
                }
                listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
            }
        });
    }

    @ItemClick
    void listView(int position) {
        // position matches the index used when the rows were built from this same array.
        JSONObject message = messages.optJSONObject(position);
        // Only isRead 0 sends a request; a tap on a read row does nothing.
        if (message.optInt("isRead") == 0) {
            new APIManager().member_ReadMessage(this, message.optInt("ID"), reloadWith(new UserEvent.messageEvent()));
        }
    }

    @Click
    void allRead() {
        new APIManager().member_ReadAllMessage(this, reloadWith(new UserEvent.allMessageEvent()));
    }

    /** On success posts event and shows the messages again. */
    Reply reloadWith(final Object event) {
        // Failures only toast through Reply, leaving the list as it was.
        return new Reply() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                EventBus.getDefault().post(event);
                // Reloads from the server rather than editing rows, so the list shows the server's
                // read state.
                load();
            }
        };
    }
}
