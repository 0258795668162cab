package org.welsalor.base.offer;

/**
 * Told when the user may go on with an action that NeedOffersManager gates.
 */
public interface NeedOffersListener {
    void onOffersGet();
}
