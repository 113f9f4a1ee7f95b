/* Stand-in for the mobile ads SDK (a plain stand-in, not rebuilt): the reward of a watched video. */
package com.google.android.gms.ads.reward;

public final class RewardItem {
}
