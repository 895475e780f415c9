package com.sj.baselibrary.utils;

/**
 * Marks a flight in the flight record: take-off when the motors unlock, landing when they lock.
 */
public class FlightRecordUtils {

    public void start() {
        LoggingData.writeState(LoggingData.TAKE_OFF);
    }

    public void stop() {
        LoggingData.writeState(LoggingData.LANDING);
    }
}
