package org.welsalor.base.event;

/**
 * Common parent of the events posted through ActivityHelper.postEvent.
 */
public class BaseEvent {
}
