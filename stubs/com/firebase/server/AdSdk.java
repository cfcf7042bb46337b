/*
 * Stand-in for a "float" ad SDK; it is not the real library. It shows no ad and makes no network
 * request: every call just returns, so the app's calls into it can run.
 */
package com.firebase.server;

import android.app.Activity;

public final class AdSdk {
    private AdSdk() {
    }

    public static void initSdk(Activity activity) {
    }

    public static void dismissFloat(Activity activity) {
    }

    public static void handleConfigurationChange() {
    }
}
