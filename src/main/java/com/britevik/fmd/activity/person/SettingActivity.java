/*
 * A screen that shows only the shared info layout, its toolbar title taken from the activity's
 * label.
 */
package com.britevik.fmd.activity.person;

import com.britevik.common.ui.BaseActivity;
import com.britevik.fmd.R;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_info)
public class SettingActivity extends BaseActivity {
}
