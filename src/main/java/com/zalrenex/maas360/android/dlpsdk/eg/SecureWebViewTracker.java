package com.zalrenex.maas360.android.dlpsdk.eg;

import android.webkit.WebView;

import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the WebViews whose proxy follows the enterprise gateway. The WebViews are held weakly, so
 * tracking never keeps a view alive.
 */
public final class SecureWebViewTracker {

    private static final String LOG_TAG = SecureWebViewTracker.class.getSimpleName();

    private static SecureWebViewTracker sharedInstance;

    private final Set<WebView> mWebViews = Collections
            .newSetFromMap(new WeakHashMap<WebView, Boolean>());

    private SecureWebViewTracker() {
        // private constructor
    }

    /**
     * Creates one shared instance on first call and returns the same one afterwards.
     */
    public static synchronized SecureWebViewTracker getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SecureWebViewTracker();
        }
        return sharedInstance;
    }

    /**
     * Re-applies the gateway's current proxy to every tracked WebView. It works on a copy, so the
     * set may change while the proxy is applied.
     */
    public void onProxyChange() {
        List<WebView> webViews;
        synchronized (mWebViews) {
            webViews = new ArrayList<WebView>(mWebViews);
        }
        Maas360Logger.d(LOG_TAG, "Proxy changed. Updating " + webViews.size() + " WebViews");
        for (WebView webView : webViews) {
            MaaS360DLPSDK.getInstance().getEnterpriseGatewayService().proxy(webView);
        }
    }
}
