/*
 * Checks three things. First, the Gameloop messages XiaoMiAd sends for a full init, load and show.
 * Second, the failure messages when the ids are empty. Third, that init asks for storage
 * permission only when it is not granted. MiMoNewSdk fails init with -1 for an empty app id,
 * MMAdRewardVideo fails load with -100 for an empty position, and showAd plays through at once.
 * Messages are read back from the "Unity" log tag.
 */
package com.xiaomi.ad.mediation.demo.ui;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiAdTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own resumed Activity and
     * ad.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final XiaoMiAd ad = new XiaoMiAd();

    /** Makes Unity's calls up to the load, letting each callback arrive on the main thread. */
    private void initAndLoad(String appId, String posId) {
        ad.setActivity(activity);
        ad.SetIdForXiaoMi(appId, posId, false);
        ad.InitForXiaoMi();
        // Init's answer is posted to the main looper, so idling delivers it before load is called.
        shadowOf(Looper.getMainLooper()).idle();
        ad.LoadAdForXiaoMi();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void initLoadAndShowSendGameloopMessagesInOrder() {
        initAndLoad("app", "pos");
        ad.ShowAdForXiaoMi();
        shadowOf(Looper.getMainLooper()).idle();
        // After a successful load the ad holder is expected to keep the loaded ad.
        assertNotNull(ad.getAd().getValue());
        // Show's four callbacks come in one posted runnable, so all six messages are there after a
        // single idle.
        assertEquals(Arrays.asList("Gameloop.inv_onInitSuccess()", "Gameloop.inv_onRewardVideoAdLoaded()", "Gameloop.inv_onAdShown()",
                "Gameloop.inv_onAdVideoComplete()", "Gameloop.inv_onAdReward()", "Gameloop.inv_onAdClosed()"), unityMessages());
    }

    @Test
    public void emptyIdsFailInitAndLoad() {
        initAndLoad("", "");
        // Both steps still run, and each sends its own failure; the load error text is MMAdError's
        // toString.
        assertEquals(Arrays.asList("Gameloop.inv_onInitFailed(-1)", "Gameloop.inv_onRewardVideoAdLoadError(MMAdError{errorCode=-100})"), unityMessages());
        assertEquals(-100, ad.getAdError().getValue().errorCode);
        assertNull(ad.getAd().getValue());
    }

    @Test
    public void storagePermissionIsRequestedOnlyWhenNotGranted() {
        initAndLoad("app", "pos");
        // With nothing granted, init is expected to request WRITE_EXTERNAL_STORAGE with request
        // code 100.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(100, request.requestCode);

        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(granted.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The same ad gets a new Activity that already holds the permission, so init must make no
        // request.
        ad.setActivity(granted);
        ad.InitForXiaoMi();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
