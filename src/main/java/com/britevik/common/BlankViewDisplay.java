/*
 * Sets a list's blank view from the item count and the load outcome. With items it is hidden;
 * otherwise it is shown as a text saying there is no data or, after a failure, as a text that
 * retries when tapped.
 */
package com.britevik.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/** A list's blank view: "no data" after a good load, or a failure that retries when tapped. */
public class BlankViewDisplay {

    public static void setBlank(int count, Fragment fragment, boolean success, View blankLayout, View.OnClickListener retry) {
        // Delegates with the fragment's context.
        setBlank(count, fragment.getContext(), success, blankLayout, retry);
    }

    public static void setBlank(int count, Context context, boolean success, View blankLayout, View.OnClickListener retry) {
        // Any positive count hides the view; zero or a negative count shows it.
        if (count > 0) {
            blankLayout.setVisibility(View.GONE);
            return;
        }
        blankLayout.setVisibility(View.VISIBLE);
        ((TextView) blankLayout).setText(success ? "暂无数据" : "加载失败，点击重试");
        // Clearing the listener after a success stops a retry left from an earlier failure from
        // firing on a tap.
        blankLayout.setOnClickListener(success ? null : retry);
    }
}
