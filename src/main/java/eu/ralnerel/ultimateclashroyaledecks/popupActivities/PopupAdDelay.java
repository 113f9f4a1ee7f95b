/*
 * Popup that makes the user wait for a countdown while offering a rewarded video ad. The caller
 * sets the static durationSeconds and resultCallback before starting it. resultCallback gets
 * "WATCHED" when the reward is granted, or "INTERNET_FAILED" when there is no network at creation.
 * The countdown starts once the ad loads or fails to load, with closeOnComplete set. Back presses
 * and outside touches do not close the popup.
 */
package eu.ralnerel.ultimateclashroyaledecks.popupActivities;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import eu.ralnerel.ultimateclashroyaledecks.AdDelayTimer;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;

public class PopupAdDelay extends Activity implements RewardedVideoAdListener {

    /**
     * Cleared here whenever the ad opens, closes or rewards, or the popup is destroyed.
     */
    public static boolean adShowing;
    /**
     * Converted to milliseconds for the timer; 15 becomes 15000.
     */
    public static int durationSeconds;
    public static AdDelayTimer countdownTimer;
    /**
     * Must be non-null before launch, since onCreate and onRewarded call it without a check.
     */
    public static StringCallback resultCallback = null;
    private static PopupAdDelay instance;

    public static PopupAdDelay getInstance() {
        return instance;
    }

    private RewardedVideoAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the empty onBackPressed, this leaves the close button and ad callbacks as
        // the ways out.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.popup_ad_delay);
        instance = this;
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final ImageView ivClose = (ImageView) findViewById(R.id.btnClose);
        AppUtils.addPressAnimation(ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The ad is bound to this activity, and its pause, resume and destroy are forwarded from
        // the matching lifecycle methods.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(getString(R.string.video_ad_unit_id),
                new AdRequest.Builder()
                        .addTestDevice("4796B50C8F2C9E134051E9179B820758")
                        .build());

        final TextView watchAdButton = (TextView) findViewById(R.id.btnWatchAd);
        watchAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the ad has loaded does nothing.
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                }
            }
        });
        AppUtils.addPressAnimation(watchAdButton);
        // label that shows how much time is left
        final TextView timeLeft = (TextView) findViewById(R.id.ad_time_left);
        // Created here but not started; the ad load callbacks start it.
        countdownTimer = new AdDelayTimer(durationSeconds * 1000);
        countdownTimer.waitLabel = timeLeft;
        if (!AppUtils.isNetworkAvailable(this)) {
            finish();
            // Called after finish, so the caller learns of the failure while the popup closes.
            resultCallback.onSelected("INTERNET_FAILED");
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        rewardedAd.destroy(this);
        adShowing = false;
        // Calling onFinish directly ends the wait when the popup goes away.
        countdownTimer.onFinish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        rewardedAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        rewardedAd.resume(this);
        super.onResume();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        adShowing = false;
        countdownTimer.onFinish();
        // WATCHED is sent before finish.
        resultCallback.onSelected("WATCHED");
        finish();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing reports nothing through resultCallback; only onRewarded sends a result.
        finish();
        adShowing = false;
        countdownTimer.onFinish();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // With no ad to watch, the wait still runs and then calls back.
        countdownTimer.start();
        countdownTimer.closeOnComplete = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        countdownTimer.start();
        // Set after start, so the timer closes the popup when it completes.
        countdownTimer.closeOnComplete = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        adShowing = false;
        // Opening the ad ends the countdown without sending a result.
        countdownTimer.onFinish();
    }

    @Override
    public void onRewardedVideoStarted() {
    }
}
