/*
 * Stand-in for the gateway library's ProxySettings: sets the proxy of WebViews on Android 4.3 and
 * older, where it is used, by sending the platform's PROXY_CHANGE broadcast with an
 * android.net.ProxyProperties of the host and port (a null host clears the proxy). On newer
 * Android the class is not found and nothing is sent.
 */
package com.roverapps.roverlink.roverlink;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

public final class ProxySettings {

    private ProxySettings() {
    }

    public static boolean setProxy(Context context, WebView webView, String host, int port) {
        try {
            Constructor<?> constructor = Class.forName("android.net.ProxyProperties")
                    .getConstructor(String.class, int.class, String.class);
            Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
            intent.putExtra("proxy", (Parcelable) constructor.newInstance(host, port, null));
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
