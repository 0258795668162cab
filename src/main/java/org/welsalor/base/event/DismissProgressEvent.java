package org.welsalor.base.event;

/**
 * Asks the current screen to close the progress indicator opened by a ShowProgressEvent.
 */
public class DismissProgressEvent extends BaseEvent {
}
