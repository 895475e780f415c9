package com.valdelix.baselibrary.listeners;

/**
 * Told when a recording really starts and stops.
 */
public interface OnRecordListener {

    void onStart();

    void onStop();
}
