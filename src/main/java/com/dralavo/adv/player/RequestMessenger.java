/*
 * Sends asynchronous GET requests through one client bound to the cookie store passed in, so
 * cookies set by one response go out with later requests; getCookieStore hands back that same
 * store.
 */
package com.dralavo.adv.player;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URI;

import org.apache.http.client.CookieStore;

/**
 * Client that sends HTTP GET requests using a shared cookie store
 */
public class RequestMessenger {
    private AsyncHttpClient client;
    private CookieStore cookieStore;

    public RequestMessenger(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        this.client = new AsyncHttpClient();
        this.client.setCookieStore(this.cookieStore);
    }

    public void request(URI targetUri) {
        // Passes a fresh default handler, so the caller gets no callback for the result.
        this.request(targetUri, new AsyncHttpResponseHandler());
    }

    public void request(URI targetUri, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        client.get(targetUri.toString(),asyncHttpResponseHandler);
    }

    public org.apache.http.client.CookieStore getCookieStore() {
        return this.cookieStore;
    }
}
