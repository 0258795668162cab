package org.welsalor.base.http.result;

import org.welsalor.base.http.core.BaseHttpResult;

/**
 * Result type the request is parsed into; only its status is read.
 */
public class AppHttpResult extends BaseHttpResult {
}
