/*
 * Popup activity for account sign-in, with its content chosen by the static app field, which must
 * be set before launch. For GOOGLE, onCreate builds the client and the toggle button, and onStart
 * tries a silent sign-in. Both that and the interactive sign-in through onActivityResult end in
 * handleResult. When the Google id changes, handleResult stores it and fetches the user record,
 * then saves the server's username and ids to Prefs or opens PopupChangeName. The static instance
 * and client let the static updateUI and signOut reach the last created popup.
 */
package eu.ralnerel.ultimateclashroyaledecks.popupActivities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask;
import eu.ralnerel.ultimateclashroyaledecks.MainActivity;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.data.UserApi;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;
import eu.ralnerel.ultimateclashroyaledecks.model.User;

public class PopupAccount extends Activity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tags the sign-in intent so onActivityResult can recognise its reply.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Switching on a null enum throws NullPointerException, so this must be set before onCreate
     * and onStart run.
     */
    public static LoginProvider app;
    /**
     * Set in onCreate and used by the static updateUI and the fetch callback, so both need a popup
     * to have been created.
     */
    private static PopupAccount instance;
    /**
     * Built only in the GOOGLE branch of onCreate. signOut does nothing while it is null or
     * disconnected.
     */
    private static GoogleApiClient mGoogleApiClient;

    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * A failed result shows the signed-out UI. A successful one fetches the user only when the
     * account id differs from the stored one, or none is stored, so repeated silent sign-ins with
     * the same id skip the request. The UI shows signed in either way. A null account yields a
     * null id, which still triggers the fetch when no id is stored yet.
     */
    private void handleResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            AppUtils.onAuthUpdated();
            GoogleSignInAccount acct = result.getSignInAccount();
            String userId = null;
            if (acct != null) {
                userId = acct.getId();
            }
            if (Prefs.getGoogleUserId() == null || !Prefs.getGoogleUserId().equals(userId)) {
                AppUtils.onAuthUpdated();
                // Stored before the request so an identical later result does not fetch again.
                Prefs.setGoogleUserId(userId);
                final User userCredentials = new User();
                userCredentials.googleuid = userId;
                DeckRequestTask deckRequestTask = new DeckRequestTask(new StringCallback() {
                    @Override
                    public void onSelected(String data) {
                        Log.i("DDEBUG", data);
                        // Null, blank, "-1" and "[]" replies mean the server has no record, so the
                        // user is sent to choose a name.
                        if (!AppUtils.isValidResponse(data)) {
                            // register new
                            startActivity(new Intent(instance, PopupChangeName.class));
                        } else {
                            // login user that is in the database
                            User user = UserApi.parseUser(data);
                            // The server's record overwrites the username, the Facebook id under
                            // FB_USER_ID, and the Google id.
                            Prefs.setUsername(user.username);
                            String facebookUserId = user.fbuid;
                            final SharedPreferences.Editor editor = Prefs.getPrefs().edit();
                            editor.putString("FB_USER_ID", facebookUserId);
                            editor.apply();
                            Prefs.setGoogleUserId(user.googleuid);
                        }
                    }
                }, DeckRequestTask.RequestType.USER_FETCH);
                // The task reads the Google id from credentials, so it must be set before execute.
                deckRequestTask.credentials = userCredentials;
                deckRequestTask.execute();
            }

            updateUI(true);
        } else {
            // Signed out, show unauthenticated UI.
            AppUtils.onAuthUpdated();
            updateUI(false);
        }
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The reply arrives in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Static so AppUtils.signOut can call it without a popup reference. After the sign-out result,
     * the button shows signed out and both stored keys are removed. isLoggedIn then returns false.
     */
    public static void signOut() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            updateUI(false);

                            // remove username
                            final SharedPreferences.Editor usernameEditor = Prefs.getPrefs().edit();
                            usernameEditor.remove("SETTINGS_USERNAME");
                            usernameEditor.apply();

                            // remove userId
                            final SharedPreferences.Editor userIdEditor = Prefs.getPrefs().edit();
                            userIdEditor.remove("GOOGLE_USER_ID");
                            userIdEditor.apply();
                        }
                    });
        }
    }

    private static void updateUI(boolean isSignedIn) {
        // Needs instance to hold a live popup, since the button is looked up there.
        TextView btSignInOut = (TextView) instance.findViewById(R.id.sign_in_out_button);
        if (isSignedIn) {
            btSignInOut.setText("Sign out");
            btSignInOut.setBackgroundResource(R.drawable.cr_green_button);
        } else {
            btSignInOut.setText("Sign in");
            btSignInOut.setBackgroundResource(R.drawable.cr_red_button);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleResult(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One layout holds all provider areas; the switch below makes only the area for app
        // visible.
        setContentView(R.layout.facebooklogin);
        instance = this;
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView closeButton = (ImageView) findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View googleArea = findViewById(R.id.area_google);
        View instagramArea = findViewById(R.id.area_instagram);

        // Without a network, the popup closes and shows the internet_connection_failed toast.
        if (AppUtils.isNetworkAvailable(this)) {
            switch (app) {
                case FACEBOOK:
                    AppUtils.showToast(this, "Facebook currently unavailable!");
                    finish();
                    break;
                case GOOGLE:
                    googleArea.setVisibility(View.VISIBLE);
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();
                    // Auto-management is tied to MainActivity, so onDestroy must stop it
                    // explicitly when this popup goes away.
                    mGoogleApiClient = new GoogleApiClient.Builder(this)
                            .enableAutoManage(MainActivity.getInstance() /* FragmentActivity */,
                                    this /* OnConnectionFailedListener */)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .build();
                    final TextView btSignInOut = (TextView) findViewById(R.id.sign_in_out_button);
                    AppUtils.addPressAnimation(btSignInOut);
                    btSignInOut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Chooses by the stored Prefs state, not by the client's connection.
                            if (!AppUtils.isLoggedIn()) {
                                signIn();
                            } else {
                                signOut();
                            }
                        }
                    });
                    break;
                case INSTAGRAM:
                    instagramArea.setVisibility(View.VISIBLE);
                    final TextView btInstagram = (TextView) findViewById(R.id.instagram_bt);
                    AppUtils.addPressAnimation(btInstagram);
                    btInstagram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.openInstagram(instance);
                        }
                    });
                    break;
            }
        } else {
            finish();
            AppUtils.showToast(this, getString(R.string.internet_connection_failed));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions are swallowed, which covers a client that was never built when no Google
        // popup has run.
        try {
            mGoogleApiClient.stopAutoManage(MainActivity.getInstance() /* FragmentActivity */);
            mGoogleApiClient.disconnect();
        } catch (Exception ignored) {
            // ignored
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        switch (app) {
            case FACEBOOK:
                break;
            case GOOGLE:
                // Runs after onCreate, which has built mGoogleApiClient in this branch.
                OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
                if (opr.isDone()) {
                    // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
                    // and the GoogleSignInResult will be available instantly.
                    GoogleSignInResult result = opr.get();
                    handleResult(result);
                } else {
                    // Otherwise wait for the silent sign-in attempt to finish.
                    opr.setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            // The raw ResultCallback needs this cast to reach the sign-in result.
                            handleResult((GoogleSignInResult) result);
                        }
                    });
                }
                break;
            case INSTAGRAM:
                break;
        }
    }

    /**
     * Selects the branch in onCreate and onStart; only GOOGLE does work in onStart.
     */
    public enum LoginProvider {
        FACEBOOK,
        GOOGLE,
        INSTAGRAM
    }
}
