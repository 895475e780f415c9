package com.valdelix.baselibrary.listeners;

/**
 * Told whether the VR (side-by-side) view was switched on or off.
 */
public interface OnSwitchVRModeListener {

    void onOpen();

    void onClose();
}
