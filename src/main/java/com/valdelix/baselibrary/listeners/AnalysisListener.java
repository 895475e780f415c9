package com.valdelix.baselibrary.listeners;

/**
 * Receives what AnalysisUtils decodes from the drone's frames, on the main thread.
 */
public interface AnalysisListener {

    void data(int msgId, byte[] data);
}
