package org.welsalor.base.http.core;

/**
 * A server result that carries only its status; the typed results add their data to it.
 */
public class BaseHttpResult {
    public BStatus bstatus;
}
