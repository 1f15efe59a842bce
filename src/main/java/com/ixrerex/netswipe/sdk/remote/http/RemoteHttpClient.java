/*
 * Adds nothing to DefaultHttpClient. Every setting comes from the HttpParams the caller passes in,
 * so timeouts and routing must be set there before construction.
 */
package com.ixrerex.netswipe.sdk.remote.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client of RemoteManager's calls, with the timeouts and route set in its params.
 */
@SuppressWarnings("deprecation")
public class RemoteHttpClient extends DefaultHttpClient {

    public RemoteHttpClient(HttpParams params) {
        super(params);
    }
}
