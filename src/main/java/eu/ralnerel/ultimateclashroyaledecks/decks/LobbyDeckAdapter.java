/*
 * Feeds a RecyclerView of lobby decks, binding each Deck into a row that shows its title, author,
 * eight card images, average elixir cost, crown count and a trending icon. Each bind starts
 * several DeckRequestTask calls for the author, crown points and trending state. Most of their
 * callbacks draw only if the holder still shows the same position, since rows are recycled while
 * answers are pending. The userId field, fetched once in the constructor, decides whether a crown
 * is drawn gold. filter and searchDecks narrow the list through setDecks, which also toggles the
 * empty view. Binding the last row, or a search that finds nothing, calls
 * LobbyActivity.loadMoreDecks.
 */
package eu.ralnerel.ultimateclashroyaledecks.decks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import eu.ralnerel.ultimateclashroyaledecks.Card;
import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.activities.LobbyActivity;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckRepository;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.data.UserApi;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.model.DeckPoints;
import eu.ralnerel.ultimateclashroyaledecks.model.User;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupDeckInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class LobbyDeckAdapter extends RecyclerView.Adapter {

    /**
     * Instance variable for the currently logged in user id. This is needed by the crown area.
     */
    int userId = 0;
    /**
     * The list being shown. filter, searchDecks and setDecks replace it rather than change it in
     * place, so after a filter it holds only the matching decks.
     */
    public List<Deck> decks;
    /**
     * Shown by setDecks when the list is empty and hidden otherwise.
     */
    private TextView emptyView;

    Context context;
    /**
     * The most recently constructed adapter. DeckViewHolder reads its context to load the row
     * background, so holders can only be created after an adapter exists.
     */
    static LobbyDeckAdapter instance;

    public LobbyDeckAdapter(Context context, TextView emptyView, List<Deck> decks) {
        super();

        this.context = context;
        this.emptyView = emptyView;
        this.decks = decks;

        instance = this;

        // Until this fetch answers, userId stays 0 and any crown drawn in the meantime is matched
        // against 0. An invalid answer signs the user out instead of setting the id.
        if (AppUtils.isLoggedIn()) {
            final DeckRequestTask task = new DeckRequestTask(new StringCallback() {
                @Override
                public void onSelected(String response) {
                    if (AppUtils.isValidResponse(response)) {
                        userId = UserApi.parseUser(response).id;
                    }
                    else AppUtils.signOut();
                }
            }, DeckRequestTask.RequestType.USER_FETCH);
            // This fetch is keyed by the stored Google user id, not by a numeric user id.
            task.credentials = new User(Prefs.getGoogleUserId());
            task.execute();
        }
    }

    /**
     * Keeps the decks whose title contains s, ignoring case, so "hog" keeps a deck titled "Hog
     * Cycle". An empty s keeps the current list and only refreshes it. Because the result replaces
     * decks, a later call filters what the previous call left.
     */
    private void filter(String s) {
        if (s.length() == 0) setDecks(decks);
        else {
            List<Deck> filteredDecks = new ArrayList<>();

            Iterator<Deck> iter = decks.iterator();
            while (iter.hasNext()) {
                Deck deck = iter.next();
                if (deck.title.toLowerCase().contains(s.toLowerCase())) {
                    filteredDecks.add(deck);
                }
            }
            setDecks(filteredDecks);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return decks != null ? decks.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced or filtered.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View deckTemplate = View.inflate(context, R.layout.template_deck, null);
        return new DeckViewHolder(deckTemplate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final DeckViewHolder holder = (DeckViewHolder)viewHolder;

        final Deck deck = decks.get(position);
        holder.title.setText(deck.title);
        // Guest is the default author. It stays for decks with authorId 0, and for other decks
        // until the author fetch below answers. Like the crown answers, an answer is drawn only
        // while the holder is still bound to this position.
        holder.author.setText(context.getString(R.string.deck_author) + " " + context.getString(R.string.guest));

        if (deck.authorId != 0) {
            DeckRequestTask task = new DeckRequestTask(new StringCallback() {
                @Override
                public void onSelected(String response) {
                    if (AppUtils.isValidResponse(response) && holder.getAdapterPosition() == position)
                        holder.author.setText(context.getString(R.string.deck_author) + " " + UserApi.parseUser(response).username);
                }
            }, DeckRequestTask.RequestType.USER_FETCH);
            task.credentials = new User(deck.authorId);
            task.execute();
        }

        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pass the deck down to PopupDeckInfo before opening it
                PopupDeckInfo.setDeck(deck);
                // Lobby decks are opened in the popup as not the user's own.
                PopupDeckInfo.setOwnDeck(false);
                context.startActivity(new Intent(context, PopupDeckInfo.class));
            }
        });

        holder.crownArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user only gets a toast. When logged in, the click fetches the
                // current user again, then sends DECK_POINTS_UPDATE with that user's id and this
                // deck's id, and draws the points that come back.
                if (AppUtils.isLoggedIn()) {
                    // Find the currently logged in user
                    DeckRequestTask task = new DeckRequestTask(new StringCallback() {
                        @Override
                        public void onSelected(String response) {
                            // This answer is not checked with isValidResponse. Only a null parsed
                            // user stops the update.
                            User user = UserApi.parseUser(response);
                            if (user == null) return;
                            final Integer userId = user.id;
                            DeckRequestTask task = new DeckRequestTask(new StringCallback() {
                                @Override
                                public void onSelected(String response) {
                                    if (holder.getAdapterPosition() == position)
                                        setCrownArea(holder, response);
                                }
                            }, DeckRequestTask.RequestType.DECK_POINTS_UPDATE);
                            // This userId is the freshly fetched local value, not the adapter's
                            // field.
                            task.execute(String.valueOf(userId), String.valueOf(deck.id));
                        }
                    }, DeckRequestTask.RequestType.USER_FETCH);

                    task.credentials = new User(Prefs.getGoogleUserId());
                    task.execute();
                }
                else AppUtils.showToast(context, context.getString(R.string.login_needed));
            }
        });

        // Visualize the deck points
        DeckRequestTask task = new DeckRequestTask(new StringCallback() {
                @Override
                public void onSelected(String response) {
                    if (holder.getAdapterPosition() == position)
                        setCrownArea(holder, response);
                }
        }, DeckRequestTask.RequestType.DECK_POINTS_FIND);
        // Each bind asks for the deck's points by its id, and setCrownArea draws them when the
        // answer arrives.
        task.execute(String.valueOf(deck.id));

        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset the author before saving the copy
                int authorId = deck.authorId;
                // Because of this reset, the copy is inserted with authorId 0.
                deck.authorId = 0;

                // The bound deck gets its author back once the copy is saved, so the row keeps it.
                DeckRepository repo = new DeckRepository(context);
                repo.open();
                repo.insertDeck(deck);
                deck.authorId = authorId;

                AppUtils.showToast(context, context.getString(R.string.deck_copied_tolab));
            }
        });

        // Show the trending icon if the deck is trending
        DeckRequestTask trendingTask = new DeckRequestTask(new StringCallback() {
            @Override
            public void onSelected(String response) {
                // Any valid answer counts as trending, and an invalid one hides the icon. Unlike
                // the author and crown answers, this one is not checked against the holder's
                // position.
                if (AppUtils.isValidResponse(response))
                    holder.trendingIcon.setVisibility(View.VISIBLE);
                else
                    holder.trendingIcon.setVisibility(View.GONE);
            }
        }, DeckRequestTask.RequestType.DECK_TRENDING);
        trendingTask.deck = deck;
        trendingTask.execute();

        // Briefly show the trending popup when the icon is clicked
        holder.trendingIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final View trendingPopupView = holder.itemView.findViewById(R.id.layout_trending);

                // The timer runs 2000 ms with 1000 ms ticks. onTick runs at the start and about a
                // second later, each time showing the popup and fading it to full opacity over 200
                // ms. onFinish fades it out over 200 ms and hides it once the fade ends.
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long l) {
                        trendingPopupView.setVisibility(View.VISIBLE);
                        trendingPopupView.animate().alpha(1f).setDuration(200).start();
                    }

                    @Override
                    public void onFinish() {
                        trendingPopupView.animate().alpha(0f).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                trendingPopupView.setVisibility(View.GONE);
                            }
                        }).setDuration(200).start();
                    }
                }.start();
            }
        });

        // Cards are names separated by single spaces. The first eight fill the image slots in
        // order, and any token past the eighth falls to the default branch and is ignored.
        String[] cards = deck.cards.split(" ");
        int cardNumber = 0;
        for (String cardStr : cards) {
            cardNumber++;

            Card card = new Card(cardStr);

            switch (cardNumber) {
                case 1:
                    AppUtils.loadCardImage(context, card, holder.cardImage1);
                    break;
                case 2:
                    AppUtils.loadCardImage(context, card, holder.cardImage2);
                    break;
                case 3:
                    AppUtils.loadCardImage(context, card, holder.cardImage3);
                    break;
                case 4:
                    AppUtils.loadCardImage(context, card, holder.cardImage4);
                    break;
                case 5:
                    AppUtils.loadCardImage(context, card, holder.cardImage5);
                    break;
                case 6:
                    AppUtils.loadCardImage(context, card, holder.cardImage6);
                    break;
                case 7:
                    AppUtils.loadCardImage(context, card, holder.cardImage7);
                    break;
                case 8:
                    AppUtils.loadCardImage(context, card, holder.cardImage8);
                    break;
                default:
                    break;
            }
        }

        holder.elixirCost.setText(context.getResources().getString(R.string.elixir_cost) + " " + deck.getAverageElixirCost());

        // With 20 decks, for example, binding position 19 asks LobbyActivity for more. This
        // happens on every bind of the last row, including rebinds.
        boolean isTheEndOfList = position + 1 == getItemCount();
        if (isTheEndOfList) LobbyActivity.loadMoreDecks(this);
    }

    /**
     * Draws crown state from a DeckPoints JSON response. Gson returns null for an empty response,
     * and a response that is no DeckPoints object, such as "-1", is taken as null too; null is
     * replaced by a default DeckPoints.
     */
    private void setCrownArea(DeckViewHolder holder, String response) {
        DeckPoints deckPoints = null;
        try {
            deckPoints = new Gson().fromJson(response, DeckPoints.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (deckPoints == null)
            deckPoints = new eu.ralnerel.ultimateclashroyaledecks.model.DeckPoints();

        // The crown is gold when the signed-in userId appears in the list of users who gave
        // points, and gray otherwise.
        if (deckPoints.getUserPointList().contains(userId))
            holder.crownIcon.setImageResource(R.drawable.crown);
        else
            holder.crownIcon.setImageResource(R.drawable.crown_gray);

        // An amount of 5 is shown as "5x".
        holder.crownsAmount.setText(deckPoints.amount + "x");

        // Make the area visible now that everything's set
        holder.crownArea.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the row's views, looked up once for each inflated template.
     */
    public static final class DeckViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView cardImage1, cardImage2, cardImage3, cardImage4, cardImage5, cardImage6, cardImage7, cardImage8;
        TextView elixirCost;
        TextView author, crownsAmount;
        ImageView infoButton, copyButton, crownIcon, trendingIcon;
        View crownArea;

        public DeckViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.deckTitle);
            cardImage1 = (ImageView) v.findViewById(R.id.card1);
            cardImage2 = (ImageView) v.findViewById(R.id.card2);
            cardImage3 = (ImageView) v.findViewById(R.id.card3);
            cardImage4 = (ImageView) v.findViewById(R.id.card4);
            cardImage5 = (ImageView) v.findViewById(R.id.card5);
            cardImage6 = (ImageView) v.findViewById(R.id.card6);
            cardImage7 = (ImageView) v.findViewById(R.id.card7);
            cardImage8 = (ImageView) v.findViewById(R.id.card8);
            elixirCost = (TextView) v.findViewById(R.id.deck_elixir_cost);

            author = (TextView) v.findViewById(R.id.deckAuthor);
            infoButton = (ImageView) v.findViewById(R.id.btnInfoDeck);
            crownArea = v.findViewById(R.id.crownArea);
            crownsAmount = (TextView) v.findViewById(R.id.deckCrownsAmount);
            crownIcon = (ImageView) v.findViewById(R.id.deckCrown);
            copyButton = (ImageView) v.findViewById(R.id.btnCopyDeck);
            // The shared deck template also has edit, remove and share buttons. Lobby rows show
            // the copy button and hide those three.
            copyButton.setVisibility(View.VISIBLE);
            trendingIcon = (ImageView) v.findViewById(R.id.img_trending);

            View editButton = v.findViewById(R.id.btnEditDeck);
            editButton.setVisibility(View.GONE);
            View deleteButton = v.findViewById(R.id.btnRemoveDeck);
            deleteButton.setVisibility(View.GONE);
            View shareButton = v.findViewById(R.id.btnShareDeck);
            shareButton.setVisibility(View.GONE);

            AppUtils.addPressAnimation(infoButton);
            AppUtils.addPressAnimation(crownArea);
            AppUtils.addPressAnimation(copyButton);
            AppUtils.addPressAnimation(trendingIcon);

            LinearLayout bg = (LinearLayout) v.findViewById(R.id.deck_graphics);
            // The holder has no context of its own, so the background bitmap is loaded through the
            // static instance's resources.
            Bitmap bgImg = AppUtils.BitmapLoader.loadBackground(instance.context.getResources());
            bg.setBackground(new BitmapDrawable(bgImg));
        }
    }

    /**
     * Applies the title query first through filter, which replaces decks. It then keeps the
     * remaining decks that meet every other condition: all includedCards present, no excludedCards
     * present, a matching deck type, arena and elixir range. The result replaces decks again, so
     * each search starts from the list the previous one left.
     */
    public void searchDecks(String query, List<String> includedCards, List<String> excludedCards, int deckType, int arena, int minElixir, int maxElixir) {
        List<Deck> foundDecks = new ArrayList<>();

        filter(query);

        Iterator<Deck> iter = decks.iterator();
        while (iter.hasNext()) {
            Deck deck = iter.next();

            // Create a variable for the search result and a list of every card from the deck.
            boolean passesCardSearchRequirements = true;
            // Card matching is exact, on whole space-separated names.
            List<String> cards = Arrays.asList(deck.cards.split(" "));

            // Get the deck type and elixir cost
            Deck.DeckType deckTypeEnum = deck.getType();
            // Both elixir bounds are inclusive: with minElixir 3 and maxElixir 4, an average of
            // 4.0 passes and 4.1 fails.
            double elixirCost = deck.getAverageElixirCost();

            for (String chosenCard : includedCards) {
                if (!cards.contains(chosenCard))
                    passesCardSearchRequirements = false;
            }

            for (String chosenCard : excludedCards) {
                if (cards.contains(chosenCard))
                    passesCardSearchRequirements = false;
            }

            // Each deck type is assigned to one integer from 0 to 5
            switch (deckType) {
                case 0: // Offensive decks
                    if (!deckTypeEnum.equals(Deck.DeckType.OFFENSIVE))
                        passesCardSearchRequirements = false;
                    break;
                case 1: // Defensive decks
                    if (!deckTypeEnum.equals(Deck.DeckType.DEFENSIVE))
                        passesCardSearchRequirements = false;
                    break;
                case 2: // Hybrid decks
                    if (!deckTypeEnum.equals(Deck.DeckType.HYBRID))
                        passesCardSearchRequirements = false;
                    break;
                case 3: // Control decks
                    if (!deckTypeEnum.equals(Deck.DeckType.CONTROL))
                        passesCardSearchRequirements = false;
                    break;
                case 4: // Aggro decks
                    if (!deckTypeEnum.equals(Deck.DeckType.AGGRO))
                        passesCardSearchRequirements = false;
                    break;
                case 5: // Random decks
                    if (!deckTypeEnum.equals(Deck.DeckType.RANDOM))
                        passesCardSearchRequirements = false;
                    break;
                // Any value outside 0 to 5, such as -1, applies no type filter.
                default: // No deck type
                    break;
            }

            // Is the arena requirement passed
            if (arena != -1) {
                // arena is compared with the enum's ordinal, and -1 means any arena.
                if (arena != deck.getArena().ordinal()) passesCardSearchRequirements = false;
            }

            // Is the elixir cost requirement passed
            if (!(elixirCost >= minElixir && elixirCost <= maxElixir))
                passesCardSearchRequirements = false;

            // Add the deck to the foundDecks list if every requirement is passed.
            if (passesCardSearchRequirements) foundDecks.add(deck);
        }

        // Create a new deck list with the "filtered" decks
        setDecks(foundDecks);

        // Are there no decks to actually display? If so, load more decks
        if (foundDecks.size() == 0) {
            // An empty result asks LobbyActivity for more decks and passes this adapter.
            LobbyActivity.loadMoreDecks(this);
        }
    }

    /**
     * Replaces the list with the given one, shows emptyView only when that list is empty, and
     * redraws every row.
     */
    public void setDecks(List<Deck> decks) {
        this.decks = decks;
        if (decks.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
            emptyView.setVisibility(View.GONE);

        notifyDataSetChanged();
    }
}
