// Stand-in for the ad network SDK's entry point, which no registry serves. Its ad manager would ask
// for the permissions that the network wants; this one wants none.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static final AdManager AD_MANAGER = new AdManager();

    public static AdManager getAdManager() {
        return AD_MANAGER;
    }

    public static class AdManager {

        public void requestPermissionIfNecessary(Context context) {
        }
    }
}
