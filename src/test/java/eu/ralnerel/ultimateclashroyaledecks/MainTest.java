/*
 * Robolectric tests that start the main screen and check the start-up tooltip, the back-press
 * rules, each drawer entry, the language switch and the Google account flow. The static helpers
 * build on AppTestBase's drag, advance and settle. menu opens the drawer with swipeRight, scrolls
 * the entry into full view, taps it, and expects the drawer to close again. nextIntent and
 * confirmDialog read what a tap left behind, so they must run right after that tap. The static
 * PopupAccount.app field carries the chosen provider from the drawer to the account popup, so
 * tests assert on it directly. Server-side users are seeded first with
 * DeckRequestTaskTest.request.
 */
package eu.ralnerel.ultimateclashroyaledecks;

import static eu.ralnerel.ultimateclashroyaledecks.DeckRequestTaskTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask.RequestType;
import eu.ralnerel.ultimateclashroyaledecks.activities.LanguageChangeActivity;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.data.UserApi;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.model.User;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAccount;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupChangeName;

import com.google.android.gms.auth.api.Auth;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The main screen, its drawer menu, the language and the account. */
public class MainTest extends AppTestBase {

    /**
     * Looks the drawer up on every call instead of keeping it, so the helpers work on whatever
     * MainActivity is passed, including a restarted one.
     */
    static DrawerLayout drawer(MainActivity main) {
        return main.findViewById(R.id.drawer_layout);
    }

    static void swipeRight(MainActivity main) {
        // Starts 5 pixels from the left edge, where a drag can open the start drawer, and moves
        // 145 pixels to the right.
        drag(drawer(main), 5, 200, 150, 205);
    }

    /**
     * Opens the drawer, drags its list up until the menu entry at the given position shows whole
     * on the screen, and taps that entry.
     */
    static void menu(MainActivity main, int position) {
        swipeRight(main);
        assertTrue(drawer(main).isDrawerOpen(Gravity.START));
        // The first child of nav_view holds the entries, so position indexes them directly: 0
        // rate, 1 mail, 2 about, 3 to 5 the account providers and 6 language, as the tests below
        // use them.
        ViewGroup items = (ViewGroup) ((ViewGroup) main.findViewById(R.id.nav_view)).getChildAt(0);
        View item = items.getChildAt(position);
        Rect shown = new Rect();
        // Makes at most three upward drags of 200 pixels, each followed by one second so the
        // scroll can finish. It stops as soon as the visible rectangle is as tall as the entry,
        // which means the entry is not clipped by the screen edge.
        for (int i = 0; i < 3 && !(item.getGlobalVisibleRect(shown) && shown.height() == item.getHeight()); i++) {
            drag(drawer(main), 100, 400, 100, 200);
            advance(Duration.ofSeconds(1));
        }
        // Fails here if three drags did not bring the entry fully into view, rather than tapping
        // an entry that is partly hidden.
        assertEquals(item.getHeight(), shown.height());
        assertTrue(item.performClick());
        settle();
        // The tap must also close the drawer; the next menu call depends on that, because it opens
        // the drawer again with a swipe.
        assertFalse(drawer(main).isDrawerOpen(Gravity.START));
    }

    static Intent nextIntent(Activity activity) {
        // Settles first so that any pending start is queued. getNextStartedActivity removes the
        // intent it returns, so each call yields the next launch.
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void confirmDialog() {
        // Takes the most recently shown dialog, so call it straight after the tap that raised the
        // confirmation.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void firstStartShowsTheTooltipOnceAndAsksForAnAccount() {
        MainActivity main = startMain();
        // On a first start the app shows a popup tooltip, and it also launches the Google account
        // popup.
        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals("Swipe right for menu!", ((TextView) tooltip.getContentView()).getText().toString());
        next(main, PopupAccount.class);
        assertEquals(PopupAccount.LoginProvider.GOOGLE, PopupAccount.app);

        startMain();
        // On the second start the latest popup is still the same object, which proves that no new
        // tooltip was shown.
        assertSame(tooltip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void backClosesTheDrawerThenNeedsTwoPresses() {
        MainActivity main = startMain();
        swipeRight(main);
        // The first press only closes the open drawer.
        main.onBackPressed();
        assertFalse(drawer(main).isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        // The second press shows a toast instead of finishing.
        main.onBackPressed();
        assertToast(main.getString(R.string.back_pressed));
        // Four seconds pass, so the earlier press no longer counts. The press at 111 starts a new
        // window, and the press at 113 finishes because it follows within that window.
        advance(Duration.ofSeconds(4));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerEntriesRateMailAboutAccountsAndLanguage() {
        MainActivity main = startMain();
        // Drops the PopupAccount launch from the first start, so that the first nextIntent returns
        // the rate intent.
        shadowOf(main).clearNextStartedActivities();
        menu(main, 0);
        // Rate and mail both ask for confirmation before they start anything; about only shows a
        // message.
        confirmDialog();
        assertEquals("market://details?id=" + main.getPackageName(), nextIntent(main).getDataString());

        menu(main, 1);
        confirmDialog();
        Intent mail = nextIntent(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(main.getString(R.string.feedback_default_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        menu(main, 2);
        assertEquals(main.getString(R.string.dialog_about_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Entries 3, 4 and 5 must set the providers in this order before they launch PopupAccount.
        PopupAccount.LoginProvider[] providers = {PopupAccount.LoginProvider.FACEBOOK, PopupAccount.LoginProvider.GOOGLE, PopupAccount.LoginProvider.INSTAGRAM};
        for (int i = 0; i < 3; i++) {
            menu(main, 3 + i);
            assertEquals(PopupAccount.class.getName(), nextIntent(main).getComponent().getClassName());
            assertEquals(providers[i], PopupAccount.app);
        }
        menu(main, 6);
        assertEquals(LanguageChangeActivity.class.getName(), nextIntent(main).getComponent().getClassName());
    }

    @Test
    public void chosenLanguageRestartsTheMainScreenInIt() {
        MainActivity main = startMain();
        menu(main, 6);
        LanguageChangeActivity languages = next(main, LanguageChangeActivity.class);
        ListView list = languages.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Español", list.getAdapter().getItem(1));
        // Index 1 is the Spanish entry of the two-item list. Choosing it stores "es", finishes
        // this screen and starts a new MainActivity, whose Spanish button label proves that the
        // resources were reloaded.
        shadowOf(list).performItemClick(1);
        settle();
        assertEquals("es", Prefs.getLanguage());
        assertTrue(main.isFinishing());
        MainActivity restarted = next(main, MainActivity.class);
        assertNotSame(main, restarted);
        assertEquals("Laboratorio", ((TextView) restarted.findViewById(R.id.btn_lab)).getText().toString());
    }

    @Test
    public void googleSignInChoosesANameAndSignsOut() {
        MainActivity main = startMain();
        // Saves a user named "TakenName" under a different id, so the name check below has a clash
        // to find.
        User taken = new User("google-other");
        taken.username = "TakenName";
        request(RequestType.USER_SAVE, null, taken);
        PopupAccount account = next(main, PopupAccount.class);
        TextView button = account.findViewById(R.id.sign_in_out_button);
        assertEquals("Sign in", button.getText().toString());

        click(account, R.id.sign_in_out_button);
        ShadowActivity.IntentForResult signIn = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Auth.SignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
        // Feeds the sign-in result back with the new account id. That flips the button label,
        // stores the id and opens the name popup.
        shadowOf(account).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(Auth.SignInApi.EXTRA_ACCOUNT_ID, "google-new"));
        assertEquals("Sign out", button.getText().toString());
        assertEquals("google-new", Prefs.getGoogleUserId());
        PopupChangeName name = next(account, PopupChangeName.class);

        EditText input = name.findViewById(R.id.input_name);
        // Both a 2-character name and a 23-character name are refused.
        input.setText("ab");
        click(name, R.id.view20);
        assertToast("That username is invalid!");
        input.setText("12345678901234567890123");
        click(name, R.id.view20);
        assertToast("That username is invalid!");
        // "takenname" differs from the stored "TakenName" only in case and is still refused, so
        // the clash check ignores case.
        input.setText("takenname");
        click(name, R.id.view20);
        assertToast("That username is already used!");
        // Having only the Google id without a username does not count as logged in.
        assertFalse(AppUtils.isLoggedIn());
        input.setText("New Player");
        click(name, R.id.view20);
        // The save finishes asynchronously, so waitFor polls until the popup closes. The fetch at
        // 195 then confirms that the name reached the server under the new id.
        waitFor(name::isFinishing);
        assertEquals("New Player", Prefs.getUsername());
        assertTrue(AppUtils.isLoggedIn());
        assertEquals("New Player", UserApi.parseUser(request(RequestType.USER_FETCH, null, new User("google-new"))).username);

        // The same button signs out and clears both the stored username and the Google id.
        click(account, R.id.sign_in_out_button);
        assertEquals("Sign in", button.getText().toString());
        assertNull(Prefs.getUsername());
        assertNull(Prefs.getGoogleUserId());
    }

    @Test
    public void knownGoogleUserGetsTheStoredName() {
        MainActivity main = startMain();
        User known = new User("google-known");
        known.username = "Known";
        request(RequestType.USER_SAVE, null, known);
        PopupAccount account = next(main, PopupAccount.class);
        click(account, R.id.sign_in_out_button);
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Auth.SignInApi.EXTRA_ACCOUNT_ID, "google-known"));
        // A user that is already known gets its stored name from the server with no name popup,
        // which arrives asynchronously, hence waitFor.
        waitFor(() -> "Known".equals(Prefs.getUsername()));
        assertTrue(AppUtils.isLoggedIn());
    }

    @Test
    public void otherProvidersAndNoNetwork() {
        MainActivity main = startMain();
        // Sets the provider directly instead of going through the drawer. Facebook closes the
        // popup at once with a toast.
        PopupAccount.app = PopupAccount.LoginProvider.FACEBOOK;
        PopupAccount facebook = launch(PopupAccount.class, new Intent(main, PopupAccount.class));
        assertTrue(facebook.isFinishing());
        assertToast("Facebook currently unavailable!");
        settle();

        PopupAccount.app = PopupAccount.LoginProvider.INSTAGRAM;
        PopupAccount instagram = launch(PopupAccount.class, new Intent(main, PopupAccount.class));
        // Instagram shows its own area, and its button opens the account's web address.
        assertTrue(shown(instagram, R.id.area_instagram));
        click(instagram, R.id.instagram_bt);
        assertEquals("http://instagram.com/_u/sample.account", nextIntent(instagram).getDataString());
        instagram.finish();
        settle();

        // With no active network, even the Google popup closes at once with the connection error
        // toast.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PopupAccount.app = PopupAccount.LoginProvider.GOOGLE;
        PopupAccount offline = launch(PopupAccount.class, new Intent(main, PopupAccount.class));
        assertTrue(offline.isFinishing());
        assertToast(main.getString(R.string.internet_connection_failed));
    }

    @Test
    public void loggedInNeedsGoogleIdAndName() {
        startMain();
        // Being logged in needs both the Google id and the username; either one alone is not
        // enough.
        Prefs.setGoogleUserId("google-1");
        assertFalse(AppUtils.isLoggedIn());
        Prefs.setGoogleUserId(null);
        Prefs.setUsername("Name");
        assertFalse(AppUtils.isLoggedIn());
        Prefs.setGoogleUserId("google-1");
        assertTrue(AppUtils.isLoggedIn());
    }
}
