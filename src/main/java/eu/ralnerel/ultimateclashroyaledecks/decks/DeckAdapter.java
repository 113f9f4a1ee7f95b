/*
 * Binds a list of Deck objects to RecyclerView rows that show the title, author, average elixir
 * cost and eight card images, and wires up each row's remove, info, edit and share buttons. Remove
 * deletes the row through database, shows an undo bar and reloads the list. Edit pushes the deck
 * into CreateDeckFragment's static state and fills its views, while info and share hand the deck
 * to popup activities through static setters. applyFilters narrows the shown list through filter
 * and setDecks. The static activity must be set before holders are created or setDecks runs.
 */
package eu.ralnerel.ultimateclashroyaledecks.decks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.Card;
import eu.ralnerel.ultimateclashroyaledecks.activities.LaboratoryActivity;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckRepository;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.CardClickListener;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.CreateDeckFragment;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupDeckInfo;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupShareDeck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for the decks, inflates the views, implements the button functionality for the remove, info, edit and share button
 */
@SuppressWarnings("FieldCanBeLocal")
public final class DeckAdapter extends RecyclerView.Adapter {
    /**
     * Always this; the anonymous click listeners reach the adapter through it.
     */
    public DeckAdapter adapter;
    private List<Deck> decks;
    Context context;
    /**
     * Shared by all instances; DeckViewHolder and setDecks read views and resources from it, so it
     * must be assigned before either runs.
     */
    public static Activity activity;

    /**
     * Must be assigned before a remove or undo click, since both write through it and reload the
     * list from getAllDecks.
     */
    public DeckRepository database;

    /**
     * Keeps the given list itself, not a copy; filtering later replaces the field but never
     * changes the caller's list.
     */
    public DeckAdapter(Context context, List<Deck> decks){
        this.decks = decks;
        this.context = context;
        this.adapter = this;
    }

    /**
     * A null list counts as empty, so no rows are shown.
     */
    @Override  public final int getItemCount() { return decks != null ? decks.size() : 0; }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes on the row's root are not applied
        // against the RecyclerView.
        return new DeckViewHolder(View.inflate(context, R.layout.template_deck, null));
    }

    /**
     * Inflate the cards based on id
     * @param holder the holder
     * @param position the position of the card
     */
    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DeckViewHolder deckHolder = (DeckViewHolder) holder;
        final Deck deck = decks.get(position);

        deckHolder.title.setText(deck.title);
        // The author line shows the current user's name from Prefs, not deck.authorId.
        deckHolder.author.setText(context.getString(R.string.deck_author) + " " + Prefs.getUsername());

        deckHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                //Remove the deck from the local database
                database.database.delete("user_decks", "id = " + deck.id, null);
                ((TextView) activity.findViewById(R.id.undobar_message)).setText(context.getResources().getString(R.string.undobar_deleted));
                // The undo bar fades from full alpha to 0.4 over 5000 ms and is hidden when the
                // fade ends, so undo is offered only during that time.
                final View undoBar = activity.findViewById(R.id.undobar);
                undoBar.setVisibility(View.VISIBLE);
                undoBar.setAlpha(1);
                undoBar.animate().alpha(0.4f).setDuration(5000).withEndAction(new Runnable() {
                    @Override public void run() { undoBar.setVisibility(View.GONE);}});

                // This listener is replaced on every removal, so undo restores only the last
                // removed deck, by reinserting the captured Deck object.
                activity.findViewById(R.id.btnUndoDelete).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        //Added the deck again
                        database.insertDeck(deck);
                        undoBar.setVisibility(View.GONE);
                        adapter.setDecks(database.getAllDecks());
                    }
                });
                //refresh the list lessen by 1
                adapter.setDecks(database.getAllDecks());
            }
        });

        deckHolder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                //Show a popup with the info of the deck
                PopupDeckInfo.setDeck(deck);
                // PopupDeckInfo reads the deck and the own-deck flag from static state, so both
                // are set before the activity starts.
                PopupDeckInfo.setOwnDeck(true);
                Intent i = new Intent(context, PopupDeckInfo.class);
                context.startActivity(i);
            }
        });

        deckHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                //Set the deck as current and editing the deck
                final CreateDeckFragment instance = CreateDeckFragment.instance;
                // The fragment now edits this very Deck object, so the upper-casing below also
                // changes the deck held in this adapter's list.
                CreateDeckFragment.editing = true;
                CreateDeckFragment.currentDeck = deck;

                // Upper-cases every card id and rejoins them with spaces, e.g. "knight archers"
                // becomes "KNIGHT ARCHERS".
                StringBuilder sb = new StringBuilder();
                for(String s : CreateDeckFragment.currentDeck.cards.split(" ")){
                    sb.append(s.toUpperCase()).append(" ");
                }
                CreateDeckFragment.currentDeck.cards = sb.toString().trim();

                ((TextView) instance.getActivity().findViewById(R.id.my_deck_title)).setText(deck.title);
                ((ImageView) instance.getActivity().findViewById(R.id.image_arena)).setImageResource(CreateDeckFragment.currentDeck.getArenaIconId(instance.getContext()));
                instance.getActivity().findViewById(R.id.txt_deck_usage).setVisibility(View.GONE);

                ((Spinner) instance.getActivity().findViewById(R.id.spinnerSelectType)).setSelection(deck.getTypeIndex());

                //the editable deck cards are now set
                ImageView imageView;
                int resID;
                // Finds views card1 to card8 by resource name and loads slot i from token i-1. The
                // deck needs at least eight space-separated ids; with fewer, the index throws
                // ArrayIndexOutOfBoundsException.
                for(int i = 1;i <= 8;i++){
                    resID = instance.getActivity().getResources().getIdentifier("card" + i, "id", instance.getActivity().getPackageName());
                    imageView = (ImageView) instance.getActivity().findViewById(resID);

                    Card card = new Card(deck.cards.split(" ")[i-1]);
                    imageView = AppUtils.loadCardImage(instance.getContext(), card, imageView);
                    // Each slot gets a CardClickListener carrying its zero-based index.
                    imageView.setOnClickListener(new CardClickListener(instance, i-1));
                    AppUtils.addPressAnimation(imageView);
                }
                ((TextView)instance.getActivity().findViewById(R.id.deck_elixir_cost)).setText(instance.getActivity().getResources().getString(R.string.elixir_cost) + " " + deck.getAverageElixirCost());
                ((EditText) instance.getActivity().findViewById(R.id.inputDescription)).setText(AppUtils.replaceRowTags(deck.getDecksDesc().description));
                // Switches LaboratoryActivity to its first tab, with smooth scrolling enabled.
                LaboratoryActivity laboratory = LaboratoryActivity.instance;
                laboratory.tabLayout.setSmoothScrollingEnabled(true);
                laboratory.tabLayout.getTabAt(0).select();

            }
        });

        deckHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // PopupShareDeck also takes the deck through static state before it starts.
                PopupShareDeck.setCurrentDeck(deck);
                Intent i = new Intent(context, PopupShareDeck.class);
                context.startActivity(i);
            }
        });

        // cardNumber maps the first eight ids to card1 through card8. Ids past the eighth reach
        // default and are skipped. With fewer than eight ids, the remaining views keep the image
        // they already had.
        int cardNumber = 0;
        ImageView imageView;
        for(String id : deck.cards.split(" ")){
            cardNumber++;
            Card card = new Card(id);
            switch(cardNumber){
                case 1:
                    imageView = deckHolder.card1;
                    break;
                case 2:
                    imageView = deckHolder.card2;
                    break;
                case 3:
                    imageView = deckHolder.card3;
                    break;
                case 4:
                    imageView = deckHolder.card4;
                    break;
                case 5:
                    imageView = deckHolder.card5;
                    break;
                case 6:
                    imageView = deckHolder.card6;
                    break;
                case 7:
                    imageView = deckHolder.card7;
                    break;
                case 8:
                    imageView = deckHolder.card8;
                    break;
                default:
                    continue;
            }
            AppUtils.loadCardImage(context, card, imageView);
        }
        // The cost comes from getAverageElixirCost, already rounded up to one decimal.
        deckHolder.elixirCost.setText(context.getResources().getString(R.string.elixir_cost) + " " + deck.getAverageElixirCost());
    }

    /**
     * Caches the row's views and adds press animations to the four buttons. It also sets the
     * deck_graphics background from a bitmap loaded through the static activity's resources, once
     * for each created holder.
     */
    final static class DeckViewHolder extends RecyclerView.ViewHolder {
        TextView title, author, elixirCost;
        ImageView card1, card2, card3, card4, card5, card6, card7, card8, removeButton,
        infoButton, editButton, shareButton;

        private DeckViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.deckTitle);
            this.author = (TextView) view.findViewById(R.id.deckAuthor);
            this.elixirCost = (TextView) view.findViewById(R.id.deck_elixir_cost);
            this.infoButton = (ImageView) view.findViewById(R.id.btnInfoDeck);
            this.removeButton = (ImageView) view.findViewById(R.id.btnRemoveDeck);
            this.editButton = (ImageView) view.findViewById(R.id.btnEditDeck);
            this.shareButton = (ImageView) view.findViewById(R.id.btnShareDeck);
            this.card1 = (ImageView) view.findViewById(R.id.card1);
            this.card2 = (ImageView) view.findViewById(R.id.card2);
            this.card3 = (ImageView) view.findViewById(R.id.card3);
            this.card4 = (ImageView) view.findViewById(R.id.card4);
            this.card5 = (ImageView) view.findViewById(R.id.card5);
            this.card6 = (ImageView) view.findViewById(R.id.card6);
            this.card7 = (ImageView) view.findViewById(R.id.card7);
            this.card8 = (ImageView) view.findViewById(R.id.card8);
            AppUtils.addPressAnimation(this.infoButton);
            AppUtils.addPressAnimation(this.removeButton);
            AppUtils.addPressAnimation(this.editButton);
            AppUtils.addPressAnimation(this.shareButton);
            LinearLayout deck_graphics = (LinearLayout) view.findViewById(R.id.deck_graphics);
            deck_graphics.setBackground(new BitmapDrawable(AppUtils.BitmapLoader.loadBackground(activity.getResources())));

        }
    }

    /**
     * Force a refresh of the deck list based on the filter arguments
     * @param filterText the filter text
     * @param includedCardsList a list of cards, combination of these cards should be included in the deck
     * @param excludedCardsList  a list of cards, combination of these cards should be excluded in the deck
     * @param typeIndex the selected position of the typefilter
     * @param arenaIndex position of the arena filter
     * @param minElixir the min elixir
     * @param maxElixir the max elixir
     */
    public void applyFilters(String filterText, List<String> includedCardsList, List<String> excludedCardsList, boolean sortNewestLast, int typeIndex, int arenaIndex, int minElixir, int maxElixir) {
        List<Deck> filteredDecks = new ArrayList<>();
        // filter first replaces this.decks with the title matches, and the loop then narrows that
        // list, so each call starts from whatever list the previous setDecks left. A deck is kept
        // only if it meets all of these: it has every included id, it has none of the excluded ids
        // (exact, case-sensitive matches), it has the chosen type and arena, and its average cost
        // lies within the elixir bounds.
        filter(filterText);
        for (Deck deck : decks) {
            boolean include = true;
            List<String> cardsFromDeck = Arrays.asList(deck.cards.split(" "));
            Deck.DeckType deckType = deck.getType();
            double elixirCost = deck.getAverageElixirCost();

            for (String includedCard : includedCardsList) {
                if (!cardsFromDeck.contains(includedCard)) include = false;
            }
            for (String excludedCard : excludedCardsList) {
                if (cardsFromDeck.contains(excludedCard)) include = false;
            }
            // typeIndex 0 to 5 follows DeckType declaration order, as Deck.getTypeIndex does. Any
            // other value, such as -1, applies no type filter.
            switch (typeIndex) {
                case 0:
                    if (!deckType.equals(Deck.DeckType.OFFENSIVE))
                        include = false;
                    break;
                case 1:
                    if (!deckType.equals(Deck.DeckType.DEFENSIVE))
                        include = false;
                    break;
                case 2:
                    if (!deckType.equals(Deck.DeckType.HYBRID))
                        include = false;
                    break;
                case 3:
                    if (!deckType.equals(Deck.DeckType.CONTROL))
                        include = false;
                    break;
                case 4:
                    if (!deckType.equals(Deck.DeckType.AGGRO))
                        include = false;
                    break;
                case 5:
                    if (!deckType.equals(Deck.DeckType.RANDOM))
                        include = false;
                    break;
            }
            // -1 means any arena. Otherwise the index is compared with the ordinal, and a deck
            // with no arena counts as LEGENDARY_ARENA through getArena.
            if(arenaIndex != -1){
                if(arenaIndex != deck.getArena().ordinal()){
                    include = false;
                }
            }
            // Both bounds are inclusive: with min 3 and max 4, an average of 4.0 stays and 4.1 is
            // dropped.
            if(!(elixirCost >= minElixir) || !(elixirCost <= maxElixir)) include = false;
            if (include) filteredDecks.add(deck);
        }
        // When sortNewestLast is false the matches are shown in reverse order.
        if(!sortNewestLast) Collections.reverse(filteredDecks);
        setDecks(filteredDecks);
    }

    /**
     * Filter the decks based on title, and update the list
     * @param query the title of the deck
     */
    private void filter(String query) {
        // An empty query keeps the current list but still runs setDecks, so the empty label and
        // the rows are refreshed.
        if(query.length() == 0) { setDecks(this.decks); }
        else{
            List<Deck> filteredDecks = new ArrayList<>();
            for (Deck deck : this.decks) {
                // Case-insensitive substring match on the title, e.g. "hog" matches "Fast Hog
                // Cycle".
                if (deck.title.toLowerCase().contains(query.toLowerCase())) {
                    filteredDecks.add(deck);
                }
            }
            setDecks(filteredDecks);
        }
    }

    /**
     * Updates the list of decks based on the filtered/searched values
     * @param decks the list of decks
     */
    public void setDecks(List<Deck> decks){
        // Stores the given list itself; the empty label then follows its size, and
        // notifyDataSetChanged rebinds all rows. A null list throws at isEmpty.
        this.decks = decks;
        TextView deckEmpty = ((TextView) activity.findViewById(R.id.mydecks_empty));
        if(this.decks.isEmpty()){
            deckEmpty.setVisibility(View.VISIBLE);
        }else{
            deckEmpty.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }
}
