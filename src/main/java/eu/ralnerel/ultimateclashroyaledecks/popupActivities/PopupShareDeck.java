/*
 * Shows the deck held in the static currentDeck as eight card images plus its average elixir cost,
 * and lets the user share it to the lobby. setCurrentDeck must be called before this activity
 * starts, because onCreate reads the deck straight away. A lobby share first checks the network
 * and a cooldown task kept in MyDecksFragment. It then opens PopupAdDelay, whose result callback
 * saves the deck. For a logged-in user the save goes through AuthorFetchedCallback first, and
 * DeckSavedCallback reports the outcome in a toast.
 */
package eu.ralnerel.ultimateclashroyaledecks.popupActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.Card;
import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask;
import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask.RequestType;
import eu.ralnerel.ultimateclashroyaledecks.MainActivity;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.data.UserApi;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.CancellableTimerTask;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.MyDecksFragment;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.model.User;

import java.util.Timer;

public class PopupShareDeck extends Activity {

    /**
     * Static so the nested callbacks can reach it after onCreate. If it is null when the activity
     * is created, onCreate throws.
     */
    static Deck currentDeck;

    /**
     * Static and reset to 100 in every onCreate. It is read only when the cooldown timer is
     * scheduled.
     */
    private static int cooldownSeconds;

    public static void setCurrentDeck(Deck deck) {
        currentDeck = deck;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_share);

        // Sizes the window to its layout, so the activity shows as a popup rather than filling the
        // screen.
        this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ImageView closeButton = (ImageView) findViewById(R.id.btnClose);
        AppUtils.addPressAnimation(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Splits on single spaces, so the loop needs at least eight tokens. With fewer, cards[i -
        // 1] throws ArrayIndexOutOfBoundsException. For example, "a b c d e f g h" puts "a" in
        // card1 and "h" in card8.
        String[] cards = currentDeck.cards.split(" ");
        for (int i = 1; i <= 8; i++) {
            // View ids are looked up by name, from card1 to card8, at runtime. getIdentifier
            // returns 0 when no such id exists.
            ImageView cardX = (ImageView) findViewById(getResources().getIdentifier("card" + i, "id", getPackageName()));
            AppUtils.addPressAnimation(cardX);
            // The cards keep the press animation but are given no click action.
            cardX.setOnClickListener(null);

            Card card = new Card(cards[i - 1]);
            cardX.setImageResource(card.getImageId(this));
        }

        TextView deckStatistics = (TextView) findViewById(R.id.deck_elixir_cost);
        deckStatistics.setText(getResources().getString(R.string.elixir_cost) + " " + currentDeck.getAverageElixirCost());

        TextView shareWithFriends = (TextView) findViewById(R.id.btnToFriends);
        AppUtils.addPressAnimation(shareWithFriends);
        shareWithFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showToast(MainActivity.getAppContext(), getString(R.string.share_friends_na));
            }
        });

        // Seconds to wait before another deck can be shared to the lobby
        cooldownSeconds = 100;
        TextView shareWithLobby = (TextView) findViewById(R.id.btnToLobby);
        AppUtils.addPressAnimation(shareWithLobby);
        shareWithLobby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(PopupShareDeck.this)) {
                    // Sharing is allowed only when no cooldown task exists yet or the last one has
                    // run and set its cancelled flag. The task is kept in MyDecksFragment's static
                    // field, so closing and reopening this popup does not reset the cooldown.
                    if (MyDecksFragment.shareCooldownTask == null || MyDecksFragment.shareCooldownTask.isCancelled()) {
                        // These static fields must be set before startActivity below opens
                        // PopupAdDelay, which reads them.
                        PopupAdDelay.adShowing = true;
                        PopupAdDelay.durationSeconds = 60;
                        // Runs once the ad delay popup has finished
                        PopupAdDelay.resultCallback = new StringCallback() {
                            @Override
                            public void onSelected(String result) {
                                // For a logged-in user the author id is fetched first, and
                                // AuthorFetchedCallback then saves the deck.
                                if (AppUtils.isLoggedIn()) {
                                    // Fetches the user for the stored Google id. The reply goes to
                                    // AuthorFetchedCallback, which runs the save.
                                    DeckRequestTask userRequest = new DeckRequestTask(new AuthorFetchedCallback(PopupShareDeck.this),
                                            DeckRequestTask.RequestType.USER_FETCH);
                                    userRequest.credentials = new User(Prefs.getGoogleUserId());
                                    userRequest.execute();
                                } else {
                                    // Without a login the deck is saved as it is, and its authorId
                                    // is left unchanged.
                                    DeckRequestTask saveRequest = new DeckRequestTask(new DeckSavedCallback(PopupShareDeck.this),
                                            DeckRequestTask.RequestType.DECK_SAVE);
                                    saveRequest.deck = currentDeck;
                                    saveRequest.execute("0");
                                }

                                // The cooldown starts as soon as the request is sent, not when it
                                // succeeds, so a failed save still blocks sharing until the timer
                                // fires.
                                MyDecksFragment.shareCooldownTask = new CancellableTimerTask() {
                                    @Override
                                    public void run() {
                                        // This flag is the only thing the task sets, and the check
                                        // above reads it.
                                        cancelled = true;
                                    }
                                };
                                // 100 seconds gives a delay of 100000 ms.
                                // A timer is made for each share, and it only schedules the cooldown task.
                                new Timer().schedule(MyDecksFragment.shareCooldownTask, cooldownSeconds * 1000);
                            }
                        };

                        startActivity(new Intent(PopupShareDeck.this, PopupAdDelay.class));
                    } else {
                        // Shown while the cooldown task from an earlier share has not yet run.
                        AppUtils.showToast(PopupShareDeck.this, getString(R.string.share_wait));
                    }
                } else {
                    // With no network, the user gets the same failure message as a failed save.
                    AppUtils.showToast(PopupShareDeck.this, getString(R.string.deck_public_fail));
                }
            }
        });

    }

    /** Takes the fetched user as the deck's author, then saves the deck to the lobby. */
    static final class AuthorFetchedCallback implements StringCallback {
        /**
         * Gives the later save request and DeckSavedCallback's toast their activity context.
         */
        final PopupShareDeck popup;

        AuthorFetchedCallback(PopupShareDeck popup) {
            this.popup = popup;
        }

        @Override
        public void onSelected(String result) {
            DeckRequestTask saveRequest = new DeckRequestTask(new DeckSavedCallback(popup), RequestType.DECK_SAVE);
            User userFetched = UserApi.parseUser(result);
            // If the reply cannot be parsed into a user, parseUser returns null and the deck is
            // saved with author id 0.
            int authorId = userFetched != null ? userFetched.id : 0;
            // Writes into the shared static deck, so the author id stays on it after this save.
            PopupShareDeck.currentDeck.authorId = authorId;
            saveRequest.deck = PopupShareDeck.currentDeck;
            saveRequest.execute("0");
        }
    }

    /** Tells whether the deck, saved with or without an author, reached the lobby. */
    static final class DeckSavedCallback implements StringCallback {
        final PopupShareDeck popup;

        DeckSavedCallback(PopupShareDeck popup) {
            this.popup = popup;
        }

        @Override
        public void onSelected(String result) {
            // A null result counts as failure. Any non-null string, even an empty one, is treated
            // as a successful share.
            AppUtils.showToast(popup, result != null ? popup.getString(R.string.deck_public) : popup.getString(R.string.deck_public_fail));
        }
    }
}
