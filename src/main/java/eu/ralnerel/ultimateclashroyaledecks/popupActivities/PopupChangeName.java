/*
 * Asks the user for a new username and checks its length locally. It then sends the name, with the
 * Facebook and Google user ids from Prefs, in a USER_SAVE request. The popup closes and the name
 * is saved to Prefs only when the server response is valid. The close button signs the user out,
 * and Back is ignored, so the popup is left only by saving a name or signing out.
 */
package eu.ralnerel.ultimateclashroyaledecks.popupActivities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;
import eu.ralnerel.ultimateclashroyaledecks.model.User;

/**
 * Changes the username of the currently logged in user.
 */
public class PopupChangeName extends Activity {

    // A username must have between 3 and 22 characters
    private static boolean isValidUsername(String username) {
        // Counts the characters of the raw text, spaces included, so for example "  a" passes with
        // length 3.
        return username.length() >= 3 && username.length() < 23;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_username);

        // Moves the window 220 pixels up from its default position.
        getWindow().getAttributes().y -=220;
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText input = findViewById(R.id.input_name);
        input.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/supercell.ttf"));

        ImageView close = findViewById(R.id.imageView3);
        AppUtils.addPressAnimation(close);
        close.setTag(this);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupChangeName.this.finish();
                AppUtils.signOut();
            }
        });

        TextView done = findViewById(R.id.view20);
        AppUtils.addPressAnimation(done);
        // The activity is kept as the view's tag so the toasts in the click and response handlers
        // can get it back from v.
        done.setTag(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String username = input.getText().toString();
                if(!isValidUsername(username)){
                    AppUtils.showToast((Activity)v.getTag(), "That username is invalid!");
                }
                else {
                    User user = new User();
                    user.fbuid = Prefs.getFbUserId();
                    user.googleuid = Prefs.getGoogleUserId();
                    user.username = username;

                    DeckRequestTask task = new DeckRequestTask(new StringCallback() {
                        @Override
                        public void onSelected(String response) {
                            // An invalid response is taken to mean the name is already in use. The
                            // popup stays open so the user can try another name.
                            if (!AppUtils.isValidResponse(response)) {
                                AppUtils.showToast((Activity)v.getTag(), "That username is already used!");
                            } else {
                                PopupChangeName.this.finish();
                                // finish() does not end this method, so the name is still saved
                                // after the call.
                                Prefs.setUsername(username);
                            }
                        }
                    }, DeckRequestTask.RequestType.USER_SAVE);
                    // The whole User object, with both ids and the new name, goes along as the
                    // request credentials.
                    task.credentials = user;
                    task.execute();
                }
            }
        });
    }

    /**
     * Empty, so Back does nothing and the name prompt can't be skipped.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
