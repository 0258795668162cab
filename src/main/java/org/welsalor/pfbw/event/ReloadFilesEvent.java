/*
 * Event subclass with no fields of its own; only its type tells listeners apart.
 */
package org.welsalor.pfbw.event;

import org.welsalor.base.event.BaseEvent;

public class ReloadFilesEvent extends BaseEvent {
}
