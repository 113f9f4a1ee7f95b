package eu.ralnerel.ultimateclashroyaledecks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import eu.ralnerel.ultimateclashroyaledecks.activities.LobbyActivity;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.CreateDeckFragment;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.MyDecksFragment;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAccount;

import com.google.android.gms.auth.api.Auth;

import deckserver.DeckServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user does, MainActivity first, with the deck server stand-in up. Started
 * activities go on a stack as the system keeps them: the one below pauses, and when the top one
 * finishes it is destroyed and the one below resumes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Each test is a new app process: the server is up and empty and the app's statics start clean. */
    @Before
    public void startServer() throws Exception {
        DeckServer.stop();
        DeckServer.start();
        AppUtils.getInterstitialAds()[0] = null;
        ReflectionHelpers.setStaticField(PopupAccount.class, "mGoogleApiClient", null);
        ReflectionHelpers.setField(Auth.GoogleSignInApi, "signedInId", null);
        stack.clear();
        CreateDeckFragment.currentDeck = null;
        MyDecksFragment.shareCooldownTask = null;
        MyDecksFragment.includedCards.clear();
        MyDecksFragment.excludedCards.clear();
        LobbyActivity.searchQuery = "";
    }

    /** Lets the requests a test started answer within it, before the next test's server. */
    @After
    public void finishRequests() {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitFor(() -> done.getCount() == 0);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(controller);
        return controller.get();
    }

    protected static MainActivity startMain() {
        return launch(MainActivity.class, null);
    }

    /** Runs what the main looper holds, then ends finished activities as the system would. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean topFinished = false;
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                if (controller == stack.peek()) {
                    topFinished = true;
                    controller.pause();
                }
                controller.stop().destroy();
                it.remove();
            }
        }
        if (topFinished && !stack.isEmpty()) {
            stack.peek().resume();
        }
    }

    protected static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /** Drags a finger across the view from one point to another, as a swipe does. */
    protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Runs the app until the condition holds; background requests answer meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to ask for an activity of the given type, then starts it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] found = {null};
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return launch(type, found[0]);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        settle();
    }

    protected static void assertToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
