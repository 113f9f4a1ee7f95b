/*
 * Lets the user fill an advanced search filter. The top grid shows the cards already in the
 * included or excluded list, and the bottom grid shows every other card, sorted by the stored sort
 * mode. The static flags say which list is edited and which screen owns the lists, so they must be
 * set before the activity starts. A click on a card changes a list, and a click on a card or the
 * sort button runs populateCards again, which rebuilds the layout and writes the lists back to
 * their owner.
 */
package eu.ralnerel.ultimateclashroyaledecks.popupActivities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.Card;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.activities.LobbyActivity;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.MyDecksFragment;

import java.util.Collections;
import java.util.List;

/**
 * Shows the included or excluded cards and the remaining cards of the game, sorted by the sort mode from the preferences.
 * Clicking a card moves it into or out of the included or excluded list.
 */
public class PopupAdvancedSearchCards extends Activity {

    /**
     * Which screen opened the popup: the deck builder's My decks tab calls enterDeckBuilder and
     * the lobby leaveDeckBuilder before starting it.
     */
    private static boolean inDeckBuilder = true;
    /**
     * True edits the included list and shows its heading; false edits the excluded list. It is
     * static, so setIncludedMode must be called before the activity is created, and the value
     * stays for later popups.
     */
    static boolean includedMode;

    public static void leaveDeckBuilder() {
        inDeckBuilder = false;
    }

    public static void enterDeckBuilder() {
        inDeckBuilder = true;
    }

    public static void setIncludedMode(boolean includedMode) {
        PopupAdvancedSearchCards.includedMode = includedMode;
    }

    /**
     * Rebuilds the whole screen: setContentView throws away the previous grids, so a redraw after
     * a click needs no manual removal of old rows. The order is sort label, then the chosen list's
     * grid, then the grid of remaining cards, which skips anything already in either list.
     */
    final void populateCards() {
        setContentView(R.layout.popup_as_cards);
        final View closeButton = findViewById(R.id.btnClose);
        AppUtils.addPressAnimation(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupAdvancedSearchCards.this.finish();
            }
        });

        TextView sortButton = findViewById(R.id.btn_sort);
        AppUtils.addPressAnimation(sortButton);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the sort mode through 0, 1 and 2 (arena, elixir, rarity); for example
                // mode 2 becomes (2 + 1) % 3 = 0.
                Prefs.setSortMode((Prefs.getSortMode() + 1) % 3);
                populateCards();
            }
        });
        sortButton.setTextColor(Color.WHITE);
        sortButton.setShadowLayer(2, 1.5f, 1.3f, Color.BLACK);
        // A mode outside 0 to 2 leaves the label text from the layout.
        switch(Prefs.getSortMode()){
            case 0:
                sortButton.setText(getString(R.string.sort_arena));
                break;
            case 1:
                sortButton.setText(getString(R.string.sort_elixir));
                break;
            case 2:
                sortButton.setText(getString(R.string.sort_rarity));
                break;
        }

        // Both lists are read from the screen that opened the popup, and the click handlers change
        // them in place. The end of this method hands the same lists back to that screen.
        List<String> includedCards = inDeckBuilder ? MyDecksFragment.includedCards : LobbyActivity.includedCards;
        List<String> excludedCards = inDeckBuilder ? MyDecksFragment.excludedCards : LobbyActivity.excludedCards;

        if(includedMode){
            findViewById(R.id.twIncluded).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.twExcluded).setVisibility(View.VISIBLE);
        }

        // Cards already included or excluded
        LinearLayout layout = findViewById(R.id.rowsFiltered);
        int count = 0;
        // One row per four cards, plus one. For example 5 cards give 5 / 4 + 1 = 2 rows, 8 cards
        // give 3 rows with the last one empty, and an empty list gives a single empty row.
        int rowCount = (includedMode ? includedCards.size() : excludedCards.size()) / 4 + 1;

        for(int i = 0 ; i < rowCount; i++){
            LinearLayout row = new LinearLayout(this);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(row);

            // count runs across rows, so each row takes up to four cards and the loop stops when
            // the active list runs out.
            for(int j = 1; j <= 4 && count < (includedMode ? includedCards.size() : excludedCards.size()); j++){
                final Card card = new Card(includedMode ? includedCards.get(count) : excludedCards.get(count));
                count++;
                ImageView cardView = new ImageView(this);
                cardView = AppUtils.loadCardImage(this, card, cardView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                // Negative side margins pull neighbouring cards closer. The cast needs
                // loadCardImage to have given the view LinearLayout params.
                params.setMargins(-10, 0, -10, 0);
                cardView.setLayoutParams(params);
                AppUtils.addPressAnimation(cardView);
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the card from the active list by its type string and redraws,
                        // which puts the card back into the lower grid.
                        if(includedMode)
                            includedCards.remove(card.getType().toString());
                        else
                            excludedCards.remove(card.getType().toString());

                        populateCards();
                    }
                });
                row.addView(cardView);
            }
        }

        layout = findViewById(R.id.rowsToAdd);
        count = 0;
        List<Card> cards = AppUtils.getCards();
        // Sorts the list from getCards in place, using the current mode.
        Collections.sort(cards, new Card.CardComparator(Prefs.getSortMode()));

        // Rows for the cards not in the active list, four per row plus one.
        rowCount = (cards.size() - (includedMode ? includedCards.size() : excludedCards.size())) / 4 + 1;

        for(int i = 0; i < rowCount; i++){
            LinearLayout row = new LinearLayout(this);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(row);

            for(int j = 1; j <= 4 && count < cards.size(); j++){
                Card card = new Card(cards.get(count).getType());
                // Skips every card that is in either list, so a card already filtered in one mode
                // is not offered in the other. count moves past the skipped cards so the next slot
                // carries on after them.
                while(includedCards.contains(card.getType()) || excludedCards.contains(card.getType())){
                    count++;
                    if(count >= cards.size())
                        break;
                    card = AppUtils.findCardByName(cards.get(count).getType());
                }
                // Reached only when skipping ran past the last card; this ends the row early.
                if(count >= cards.size())
                    break;

                final Card clickedCard = card;
                ImageView cardView = new ImageView(this);
                cardView = AppUtils.loadCardImage(this, card, cardView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                params.setMargins(-10, 0, -10, 0);
                cardView.setLayoutParams(params);
                AppUtils.addPressAnimation(cardView);
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(includedMode){
                            // The included list stops at eight cards, a full deck. The excluded
                            // branch below has no such limit.
                            if(includedCards.size() == 8)
                                AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.error_deck_8cards));
                            else{
                                includedCards.add(clickedCard.getType());
                                populateCards();
                            }
                        }
                        else{
                            excludedCards.add(clickedCard.getType());
                            populateCards();
                        }
                    }
                });
                row.addView(cardView);
                count++;
            }
        }
        // Stores the lists back on the static fields of the screen that opened the popup.
        if(inDeckBuilder) {
            MyDecksFragment.includedCards = includedCards;
            MyDecksFragment.excludedCards = excludedCards;
        }
        else{
            LobbyActivity.includedCards = includedCards;
            LobbyActivity.excludedCards = excludedCards;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_as_cards);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // The window is 70% of the screen height; for example a 1920-pixel screen gives 1344.
        int height = (int) (dm.heightPixels * 0.7);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height);

        populateCards();
    }
}
