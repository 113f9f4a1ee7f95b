/*
 * Fills a read-only view of the deck set through setDeck: title, arena, the eight card images,
 * average elixir cost, author, date, type and description. The author comes from Prefs for the
 * user's own deck, from a USER_FETCH request for another author with a non-zero id, and otherwise
 * is shown as guest. The description is fetched with DECK_DESC_FIND when the deck has none. Both
 * requests set their text views from callbacks, so those texts can change after the popup is
 * already showing.
 */
package eu.ralnerel.ultimateclashroyaledecks.popupActivities;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import eu.ralnerel.ultimateclashroyaledecks.Card;
import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.data.UserApi;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.model.DeckDescription;
import eu.ralnerel.ultimateclashroyaledecks.model.User;

/**
 * Shows the info of a deck: its cards, author, date, type and description.
 * The author and the description are fetched when they are not known yet.
 * The deck and whether it is the user's own deck must be set before the activity is created.
 */
public class PopupDeckInfo extends Activity{

    private static Deck deck;
    private static boolean ownDeck;

    public static void setDeck(Deck deck) {
        PopupDeckInfo.deck = deck;
    }

    public static void setOwnDeck(boolean ownDeck) {
        PopupDeckInfo.ownDeck = ownDeck;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_deck_info);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window is 80% of the screen height; for example a 2000-pixel screen gives 1600.
        int height = (int) (dm.heightPixels * 0.8);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height);

        ImageView closeButton = findViewById(R.id.btnCloseInfo);
        AppUtils.addPressAnimation(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupDeckInfo.this.finish();
            }
        });

        TextView title = findViewById(R.id.deckTitle);
        title.setText(deck.title);
        ImageView arenaImage = findViewById(R.id.image_arena);
        arenaImage.setImageResource(deck.getArenaIconId(PopupDeckInfo.this));

        TextView arenaInfo = findViewById(R.id.txt_deck_usage);
        arenaInfo.setText(getString(R.string.txt_deck_usage, deck.getArenaName(PopupDeckInfo.this)));

        LinearLayout layout = findViewById(R.id.deck);
        layout.setBackground(new BitmapDrawable(AppUtils.BitmapLoader.loadBackground(this.getResources())));

        for(int count = 1 ; count <= 8; count++) {
            final int cardNumber = count;
            // Looks up the views card1 to card8 by name at runtime.
            ImageView cardView = findViewById(getResources().getIdentifier("card" + count, "id", getPackageName()));
            AppUtils.addPressAnimation(cardView);
            // Removes any click listener, so tapping a card does nothing but the press animation
            // remains.
            cardView.setOnClickListener(null);
            // deck.cards must hold at least eight space-separated ids; the count-th view shows
            // index count - 1.
            String[] cards = deck.cards.split(" ");
            AppUtils.loadCardImage(this, new Card(cards[cardNumber - 1]), cardView);
        }
        TextView elixirCost = findViewById(R.id.deck_elixir_cost);
        elixirCost.setText(getString(R.string.elixir_cost) + " " + deck.getAverageElixirCost());

        final TextView authorText = findViewById(R.id.deckAuthor);
        if(!ownDeck){
            // An authorId of 0 is shown as guest without any request.
            if(deck.authorId != 0){
                authorText.setText(getString(R.string.deck_author));
                DeckRequestTask task = new DeckRequestTask(new StringCallback() {
                    @Override
                    public void onSelected(String response) {
                        if(!AppUtils.isValidResponse(response)){
                            // A failed fetch falls back to the guest label.
                            authorText.setText(getString(R.string.deck_author) + " " + getString(R.string.guest));
                        }
                        else{
                            authorText.setText(getString(R.string.deck_author) + " " + UserApi.parseUser(response).username);
                        }
                    }
                }, DeckRequestTask.RequestType.USER_FETCH);
                task.credentials = new User(deck.authorId);
                task.execute();
            }
            else{
                authorText.setText(getString(R.string.deck_author) + " " + getString(R.string.guest));
            }
        }
        else{
            authorText.setText(getString(R.string.deck_author) + " " + Prefs.getUsername());
        }

        TextView deckDate = findViewById(R.id.deckDate);
        deckDate.setText(getString(R.string.description_date_created) + " " + deck.getDateCreated());

        TextView deckType = findViewById(R.id.deckType);
        // The ordinal of the deck type indexes the deck_types array, so the array order must
        // follow the enum order.
        deckType.setText(getString(R.string.type) + ": " + getResources().getStringArray(R.array.deck_types)[deck.getType().ordinal()]);

        final TextView descriptionView = findViewById(R.id.deckDescription);
        // Fetches only when the deck has no description object or its text is null.
        if(deck.getDecksDesc() == null || deck.getDecksDesc().description == null) {
            DeckRequestTask task = new DeckRequestTask(new StringCallback() {
                @Override
                public void onSelected(String response) {
                    if(AppUtils.isValidResponse(response)){
                        Gson gson = new Gson();
                        DeckDescription de = gson.fromJson(response, DeckDescription.class);
                        // Parses the response with Gson into DeckDescription and passes the text
                        // through replaceRowTags before showing it.
                        descriptionView.setText(AppUtils.replaceRowTags(de.description));
                    }
                    else
                        descriptionView.setText(null);
                }
            }, DeckRequestTask.RequestType.DECK_DESC_FIND);
            // The deck id is sent as a string argument.
            task.execute("" + deck.id);
        }
        else{
            descriptionView.setText(AppUtils.replaceRowTags(deck.getDecksDesc().description));
        }
    }
}
