// Stand-in for the ad-mediation SDK's reward, which no registry serves.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
