package org.welsalor.base.event;

/**
 * Asks the current screen to toast a message: msgId is a string resource, or -1 to use msg.
 * flag selects the long toast duration. setup() and show() finish the sender's chain.
 */
public class ToastEvent extends BaseEvent {
    public final int msgId;
    public final String msg;
    public boolean flag;

    public ToastEvent(int msgId, String msg) {
        this.msgId = msgId;
        this.msg = msg;
    }

    public ToastEvent setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public ToastEvent setup() {
        return this;
    }

    public ToastEvent show() {
        return this;
    }
}
