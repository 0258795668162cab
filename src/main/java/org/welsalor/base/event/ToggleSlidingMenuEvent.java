package org.welsalor.base.event;

/**
 * Asks the home screen to open or close its sliding menu; animate tells whether to animate it.
 * setEntryPoint() marks a request made from an entry-point screen (the menu command).
 */
public class ToggleSlidingMenuEvent extends BaseEvent {
    public boolean animate = true;
    public boolean entryPoint;

    public ToggleSlidingMenuEvent setEntryPoint() {
        entryPoint = true;
        return this;
    }
}
