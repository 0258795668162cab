package org.welsalor.base.http.core;

/**
 * Status part of every server result: code 0 is success, other codes name the failure and desc
 * describes it.
 */
public class BStatus {
    public int code;
    public String desc;
}
