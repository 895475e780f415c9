package com.valdelix.baselibrary.listeners;

/**
 * Receives what the USB remote control sends, on the main thread: cmd 17 is its status (four
 * 0/1 flags: remote Wi-Fi, data from the aircraft, remote serial link, several remotes).
 */
public interface OnUsbDataListener {

    void onReceive(byte[] bytes, int cmd);
}
