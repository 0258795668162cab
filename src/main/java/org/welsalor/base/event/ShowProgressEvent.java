package org.welsalor.base.event;

/**
 * Asks the current screen to show a progress indicator. setup() and build() are the steps of the
 * chain the senders use; each returns this same event.
 */
public class ShowProgressEvent extends BaseEvent {
    public ShowProgressEvent setup() {
        return this;
    }

    public ShowProgressEvent build() {
        return this;
    }
}
