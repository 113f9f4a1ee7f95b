package eu.ralnerel.ultimateclashroyaledecks;

import android.os.CountDownTimer;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAdDelay;

/**
 * Counts the ad delay down in waitLabel, a second at a time. When the wait really ends while
 * PopupAdDelay.adShowing is still true, the waiting action runs and, with closeOnComplete, the
 * popup closes. PopupAdDelay clears adShowing before it calls onFinish itself, which then only
 * stops the countdown.
 */
public final class AdDelayTimer extends CountDownTimer {
    public TextView waitLabel;
    public boolean closeOnComplete = false;

    public AdDelayTimer(long millis) {
        super(millis, 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        waitLabel.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        cancel();
        if (PopupAdDelay.adShowing) {
            PopupAdDelay.resultCallback.onSelected("WAITED");
            if (closeOnComplete) {
                PopupAdDelay.getInstance().finish();
            }
        }
    }
}
