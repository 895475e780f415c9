package com.sj.baselibrary.model;

/**
 * Event posted on EventBus between the receive path, the control screen and the settings parts.
 * type tells what happened; data carries its value, where it has one.
 */
public class EventMessage {

    public int type;
    public Object data;

    public EventMessage(int type) {
        this.type = type;
    }
}
