package com.dalrarel.launcher.duolaeimeng.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

import java.io.IOException;
import java.net.ProxySelector;

/**
 * Runs each request on its own client, routed through the system proxy settings
 * (http.proxyHost / http.proxyPort), so a response left unread never blocks the next request.
 */
public class MyHttpClient {

    public HttpResponse executeHttpRequest(HttpRequestBase request) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        // ProxySelector.getDefault reads http.proxyHost and http.proxyPort, so setting those
        // routes every request through that proxy.
        client.setRoutePlanner(new ProxySelectorRoutePlanner(
                client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        return client.execute(request);
    }
}
