package org.welsalor.base.http.core;

/**
 * Receives the outcome of one HttpManager request: the parsed result (or the downloaded File) on
 * success, a result holding the failure's status otherwise.
 */
public interface HttpListener {
    void onSuccess(Object data);

    void onFailed(BaseHttpResult result);
}
