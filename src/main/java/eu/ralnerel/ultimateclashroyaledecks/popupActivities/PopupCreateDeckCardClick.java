/*
 * Picks a card for one slot of the deck being built in CreateDeckFragment. The grid lists every
 * card not already in the deck, sorted by the stored mode, and a top button removes the slot's
 * current card. cardSlot and selectedCardView are static and must be set before the activity
 * starts. A pick or a removal writes the new id into the slot, rebuilds the deck's space-separated
 * card string, updates the slot image and the elixir cost, then closes the popup.
 */
package eu.ralnerel.ultimateclashroyaledecks.popupActivities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.Card;
import eu.ralnerel.ultimateclashroyaledecks.MainActivity;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.CreateDeckFragment;

import java.util.Collections;
import java.util.List;

/**
 * Popup that is shown when clicking a card slot in the DeckBuilder.
 * It shows a list of cards to select from or the option to remove the current card.
 * It dynamically creates the cards and adds them to the screen
 *
 */
public class PopupCreateDeckCardClick extends Activity {

    /**
     * Index into the deck's card list; it must fall within the split of currentDeck.cards, or
     * onCreate fails.
     */
    private static int cardSlot;
    /**
     * The slot's image in the deck builder, changed directly when a card is picked or removed.
     */
    private static ImageView selectedCardView;

    public static void setCardSlot(int cardSlot) {
        PopupCreateDeckCardClick.cardSlot = cardSlot;
    }

    public static void setSelectedCardView(ImageView selectedCardView) {
        PopupCreateDeckCardClick.selectedCardView = selectedCardView;
    }

    /**
     * Redraws only the card grid, not the whole layout, so the close, remove and sort buttons
     * wired in onCreate keep their listeners.
     */
    private void populateCards(){
        final TextView sortButton = findViewById(R.id.btn_sort);
        sortButton.setTextColor(Color.WHITE);
        sortButton.setShadowLayer(2, 1.5f, 1.3f, Color.BLACK);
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

        final List<Card> cards = AppUtils.getCards();
        Collections.sort(cards, new Card.CardComparator(Prefs.getSortMode()));
        final LinearLayout layout = findViewById(R.id.rows);
        // Child 0 of the rows layout stays; every row added by an earlier call is removed before
        // new ones are built.
        layout.removeViews(1, layout.getChildCount() - 1);

        int count = 0;
        int j;
        // For example 100 cards give 100 / 4 + 1 = 26 rows; rows after the cards run out stay
        // empty.
        int rowCount = cards.size() / 4 + 1;

        for(int i = 0 ; i < rowCount ; i++){
            LinearLayout row = new LinearLayout(this);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(row);
            for(j = 1; j <= 4 && count < cards.size() ; j++){
                Card card = AppUtils.findCardByName(cards.get(count).getType());
                // Skips cards already in the deck, so a card can appear only once in it; count
                // moves past them so the next slot carries on after.
                while(CreateDeckFragment.getCardIds().contains(card.getType())) {
                    count++;
                    if(count >= cards.size())
                        break;
                    card = AppUtils.findCardByName(cards.get(count).getType());
                }
                if(count >= cards.size())
                    break;

                final Card clickedCard = card;
                // The view is made with the application context, while loadCardImage is given this
                // activity.
                ImageView cardView = new ImageView(MainActivity.getAppContext());
                cardView = AppUtils.loadCardImage(this, card, cardView);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                params.setMargins(-10, 0, -10, 0);
                cardView.setLayoutParams(params);

                AppUtils.addPressAnimation(cardView);

                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupCreateDeckCardClick.this.finish();
                        List<String> cardIds = CreateDeckFragment.getCardIds();
                        cardIds.set(cardSlot, clickedCard.getType());
                        // List.toString gives "[A, B, C]"; dropping the brackets and commas leaves
                        // "A B C", the same space-separated form that split(" ") reads in
                        // onCreate.
                        CreateDeckFragment.currentDeck.cards = cardIds.toString().replace("[", "").replace("]", "").replace(",", "");
                        selectedCardView.setImageResource(clickedCard.getImageId(MainActivity.getAppContext()));
                        // Goes through the fragment's activity, since this popup has just called
                        // finish.
                        CreateDeckFragment.updateElixirCost(CreateDeckFragment.instance.getActivity());
                    }
                });

                row.addView(cardView);
                count++;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_create_deck_card_click);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window is 70% of the screen height.
        int height = (int) (dm.heightPixels * 0.7);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height);

        View closeButton = findViewById(R.id.btnClose);
        AppUtils.addPressAnimation(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupCreateDeckCardClick.this.finish();
            }
        });

        ImageView removeCard = findViewById(R.id.btnRemoveCard);
        // "NONE" marks an empty slot; in that case the remove button keeps its image from the
        // layout.
        String currentCardId = CreateDeckFragment.currentDeck.cards.split(" ")[cardSlot];
        if(!currentCardId.equals("NONE")){
            removeCard = AppUtils.loadCardImage(this, new Card(currentCardId), removeCard);
        }
        AppUtils.addPressAnimation(removeCard);
        removeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupCreateDeckCardClick.this.finish();
                List<String> cardIds = CreateDeckFragment.getCardIds();
                cardIds.set(cardSlot, "NONE");
                CreateDeckFragment.currentDeck.cards = cardIds.toString().replace("[", "").replace("]", "").replace(",", "");

                // Shows the image for a Card with no type in the slot's view.
                selectedCardView = AppUtils.loadCardImage(getApplicationContext(), new Card(null), selectedCardView);
                CreateDeckFragment.updateElixirCost(CreateDeckFragment.instance.getActivity());
            }
        });

        View sortButton = findViewById(R.id.btn_sort);
        AppUtils.addPressAnimation(sortButton);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the sort mode 0, 1, 2, 0 and redraws only the grid.
                Prefs.setSortMode((Prefs.getSortMode() + 1) % 3);
                populateCards();
            }
        });

        populateCards();
    }
}
