/*
 * IntentService base that hands its worker thread name to the superclass.
 */
package org.welsalor.base.service;

import android.app.IntentService;

public abstract class BaseIntentService extends IntentService {
    public BaseIntentService(String name) {
        super(name);
    }
}
