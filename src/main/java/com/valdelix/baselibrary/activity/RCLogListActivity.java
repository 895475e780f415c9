package com.valdelix.baselibrary.activity;

import com.sj.baselibrary.activity.SJLogListActivity;

import java.io.File;

/**
 * The log list for the remote-control logs (the app's "rc_log" folder).
 */
public class RCLogListActivity extends SJLogListActivity {

    @Override
    protected File getLogDir() {
        return new File(getExternalFilesDir(null), "rc_log");
    }
}
