/*
 * Bridges game-engine calls to a reward-video ad mediation SDK and reports every outcome back
 * through UnitySendMessage to the "Gameloop" object, using method names prefixed "inv_". Calls
 * must come in order. First setActivity and SetIdForXiaoMi, then InitForXiaoMi, which creates
 * mAdRewardVideo. Then LoadAdForXiaoMi, which needs that object. ShowAdForXiaoMi comes last, and
 * only after the load listener has stored an ad in mAd. The load listener is the only writer of
 * the shared state in mAd and mAdError.
 */
package com.xiaomi.ad.mediation.demo.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class XiaoMiAd {
    private static final String TAG = "XiaoMiAd";
    private static String AD_TAG_ID = "YOUR_AD_TAG_ID";

    /**
     * Must be set before initialization; it is used for the permission request, the application
     * context and the reward video activity.
     */
    public Activity mActivity;
    String mAppId;
    String mPosId;
    /**
     * Passed to both setDebug and setStaging, so one flag switches both modes.
     */
    boolean mDebugMode;

    Activity getActivity() {
        return mActivity;
    }

    /**
     * Only stores the values without checking them; it must run before InitForXiaoMi, which reads
     * mAppId and mPosId.
     */
    public void SetIdForXiaoMi(String appid, String posid, boolean debugMode) {
        Log.i(TAG, "SetIdForXiaoMi " + appid + " " + posid);
        mAppId = appid;
        mPosId = posid;
        mDebugMode = debugMode;
    }

    public void InitForXiaoMi() {
        Log.i(TAG, "InitForXiaoMi");
        initMiMoNewSdk();
    }

    public void LoadAdForXiaoMi() {
        Log.i(TAG, "LoadAdForXiaoMi");
        requestAd();
    }

    public void ShowAdForXiaoMi() {
        Log.i(TAG, "ShowAdForXiaoMi");
        // Requires a loaded ad: getValue() stays null until onRewardVideoAdLoaded stores one. The
        // listener is attached before showAd so no event is missed. Of the forwarded events, only
        // onAdError carries a payload, the error's text.
        getAd().getValue().setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd ad) {
                UnityPlayer.UnitySendMessage("Gameloop", "inv_onAdShown", "");
            }

            @Override
            public void onAdClicked(MMRewardVideoAd ad) {
                UnityPlayer.UnitySendMessage("Gameloop", "inv_onAdClicked", "");
            }

            @Override
            public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                UnityPlayer.UnitySendMessage("Gameloop", "inv_onAdError", error.toString());
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd ad) {
                UnityPlayer.UnitySendMessage("Gameloop", "inv_onAdVideoComplete", "");
            }

            @Override
            public void onAdClosed(MMRewardVideoAd ad) {
                UnityPlayer.UnitySendMessage("Gameloop", "inv_onAdClosed", "");
            }

            @Override
            public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
                UnityPlayer.UnitySendMessage("Gameloop", "inv_onAdReward", "");
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd ad) {
                UnityPlayer.UnitySendMessage("Gameloop", "inv_onAdVideoSkipped", "");
            }
        });

        getAd().getValue().showAd(getActivity());
    }

    public void initMiMoNewSdk() {
        requestPermission();
        // The init outcome arrives later through the listener. A failure code is forwarded as
        // text, for example 5 becomes "5".
        MiMoNewSdk.init(mActivity.getApplicationContext(), mAppId, "名将之弈",
                new MIMOAdSdkConfig.Builder().setDebug(mDebugMode).setStaging(mDebugMode).build(),
                new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "mediation config init success");
                        UnityPlayer.UnitySendMessage("Gameloop", "inv_onInitSuccess", "");
                    }

                    @Override
                    public void onFailed(int error) {
                        Log.d(TAG, "mediation config init failed " + error);
                        UnityPlayer.UnitySendMessage("Gameloop", "inv_onInitFailed", "" + error);
                    }

                });
        // The reward video object is created right after the init call, whether or not init later
        // succeeds, and onCreate is called on it at once.
        mAdRewardVideo = new MMAdRewardVideo(mActivity.getApplication(), mPosId);
        mAdRewardVideo.onCreate();
    }

    private void requestPermission() {
        try {
            TTAdSdk.getAdManager().requestPermissionIfNecessary(mActivity);
            // Runtime permissions exist only from API 23, so the storage check is skipped on older
            // devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 100);
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed so SDK init still proceeds.
            e.printStackTrace();
        }
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * setValue requires the load callbacks below to arrive on the main thread, as LiveData throws
     * otherwise.
     */
    private MutableLiveData<MMRewardVideoAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    private MMAdRewardVideo mAdRewardVideo;
    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener =
            new MMAdRewardVideo.RewardVideoAdListener() {
                @Override
                public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                    if (ad != null) {
                        mAd.setValue(ad);
                        UnityPlayer.UnitySendMessage("Gameloop", "inv_onRewardVideoAdLoaded", "");
                    } else {
                        // A null ad is treated as a no-ad load error, and the constant's name is
                        // sent as the message text.
                        mAdError.setValue(new MMAdError(-100));
                        UnityPlayer.UnitySendMessage("Gameloop", "inv_onRewardVideoAdLoadError", "MMAdError.LOAD_NO_AD");
                    }
                }

                @Override
                public void onRewardVideoAdLoadError(MMAdError error) {
                    mAdError.setValue(error);
                    UnityPlayer.UnitySendMessage("Gameloop", "inv_onRewardVideoAdLoadError", error.toString());
                }
            };

    public MutableLiveData<MMRewardVideoAd> getAd() {
        return mAd;
    }

    public MutableLiveData<MMAdError> getAdError() {
        return mAdError;
    }

    public void requestAd() {
        // Requests a fixed 1080x1920 portrait layout with a reward count of 5. mAdRewardVideo is
        // null until initMiMoNewSdk runs, so that must come first.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.rewardCount = 5;
        adConfig.rewardName = "金币";
        adConfig.userId = "test1234";
        adConfig.setRewardVideoActivity(mActivity);
        mAdRewardVideo.load(adConfig, mRewardVideoAdListener);
    }
}
