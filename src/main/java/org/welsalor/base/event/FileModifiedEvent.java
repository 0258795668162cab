package org.welsalor.base.event;

/**
 * Posted when files or their records changed, so listeners refresh their counts and lists.
 */
public class FileModifiedEvent extends BaseEvent {
}
