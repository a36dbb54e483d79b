/*
 * Walks XiaoMiAd through setting ids, init, load and show on a Robolectric Activity. The main
 * looper is idled after each step because MiMoNewSdk, MMAdRewardVideo and MMRewardVideoAd answer
 * through posts to it. With ShadowLog on stdout, the Gameloop messages print in the order they are
 * sent.
 */
package com.xiaomi.ad.mediation.demo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part: makes the game's calls in its order on an Activity, printing the log, where
 * each message sent back to the Gameloop object shows under the tag Unity.
 * Run: mvn -q test -Dtest=XiaoMiAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class XiaoMiAdExample {

    @Test
    public void run() {
        // setup drives the Activity through create, start and resume, so it can host the ad.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.stream = System.out;
        XiaoMiAd ad = new XiaoMiAd();
        ad.setActivity(activity);
        ad.SetIdForXiaoMi("demo-app-id", "demo-reward-position", true);
        ad.InitForXiaoMi();
        shadowOf(Looper.getMainLooper()).idle();
        ad.LoadAdForXiaoMi();
        shadowOf(Looper.getMainLooper()).idle();
        ad.ShowAdForXiaoMi();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
