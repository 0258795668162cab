package org.welsalor.base.event;

/**
 * Asks the current screen to toast a message: msgId is a string resource, or -1 to use msg.
 * longDuration selects the long toast duration. setup() and show() finish the sender's chain.
 */
public class ToastEvent extends BaseEvent {
    public final int msgId;
    public final String msg;
    public boolean longDuration;

    public ToastEvent(int msgId, String msg) {
        this.msgId = msgId;
        this.msg = msg;
    }

    public ToastEvent setLongDuration(boolean longDuration) {
        this.longDuration = longDuration;
        return this;
    }

    public ToastEvent setup() {
        return this;
    }

    public ToastEvent show() {
        return this;
    }
}
