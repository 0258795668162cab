package org.welsalor.base.http.result;

/**
 * The signed-in user; oldId is the user's id on the app server.
 */
public class User {
    public long oldId;

    public long getOldId() {
        return oldId;
    }
}
