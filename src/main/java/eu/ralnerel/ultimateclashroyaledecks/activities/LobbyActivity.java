/*
 * Shows a scrolling list of shared decks fetched from a server in pages, and lets the user narrow
 * it with a search box and an advanced filter panel. Every filter lives in static fields. The
 * paging offset, the page size and the newest-last and likes flags are sent with each
 * DeckRequestTask. The text query, the included and excluded cards, the type, the arena and the
 * elixir range are applied on the device through LobbyDeckAdapter.searchDecks after refresh,
 * search, apply and load-more replies are parsed by DeckApi.parseDecks. onCreate must run first:
 * it records the instance in activeLobby, resets paging, and creates deckAdapter in the callback
 * of its initial request, which the later handlers reuse. Because the filter fields outlive the
 * activity, onDestroy restores their defaults.
 */
package eu.ralnerel.ultimateclashroyaledecks.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.Glide;
import com.a.a.d.DecodeFormat;
import com.google.android.gms.ads.InterstitialAd;

import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckApi;
import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.LobbyDeckAdapter;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAdvancedSearchCards;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one lobby screen, but all filter and paging state is static, so every instance shares it
 * and other classes can read the public fields.
 */
public class LobbyActivity extends AppCompatActivity {
    /**
     * Most recently created lobby, set in onCreate. The static updateCounts and the
     * popup-launching click handlers use it as their activity, so they depend on onCreate having
     * run.
     */
    private static LobbyActivity activeLobby;
    /**
     * Created only in the callback of the initial request in onCreate. The refresh, search and
     * apply handlers call setDecks on it, so they rely on that first reply having arrived.
     */
    static LobbyDeckAdapter deckAdapter;
    /**
     * Current search box text, kept in step by the TextWatcher and passed to searchDecks. It is
     * matched on the device and never sent as a request argument.
     */
    public static String searchQuery = "";

    /**
     * Public so other classes can edit them. This class only clears them in resetFilters, counts
     * them in updateCounts and passes them to searchDecks.
     */
    public static List<String> includedCards = new ArrayList<>();
    public static List<String> excludedCards = new ArrayList<>();
    /**
     * Sent as "1" or "0" in the fourth request argument and flipped by btnFilterLikes.
     */
    public static boolean filterByLikes = true; // true yes, false no
    /**
     * Sent as "1" or "0" in the third request argument and flipped by btnFilterDate, whose as_last
     * label goes with true.
     */
    public static boolean newestLast = true;
    /**
     * Applied only on the device. The type button cycles it from -1 through 5 and back to -1.
     */
    static int typeFilter = -1; // -1 any, 0 offensive, 1 defensive, 2 hybrid, 3 control, 4 aggro, 5 random
    /**
     * -1 means any arena. Otherwise it is an index into Deck.Arena.values() and also into the
     * deck_arenas string array, so that array needs an entry for every arena index.
     */
    static int arenaFilter = -1;
    /**
     * Elixir range bounds. The arrow handlers keep 0 <= minCost <= maxCost <= 10, and both bounds
     * are applied only on the device.
     */
    static int minCost = 0;
    static int maxCost = 10;
    public static int offset; // first deck that will be displayed
    public static int pageSize; // amount of decks that will be displayed

    /**
     * Shows the generic any label for -1, otherwise the arena name at that index; for example,
     * arenaFilter 2 shows deck_arenas[2].
     */
    private void updateArenaText(TextView textView) {
        if (arenaFilter == -1) {
            textView.setText(getString(R.string.as_type_any));
        } else {
            textView.setText(getResources().getStringArray(R.array.deck_arenas)[arenaFilter]);
        }
    }

    /**
     * Advances offset before the request so it asks for the next page. If the response is null or
     * empty, the step is undone, so a later call retries the same page instead of skipping one.
     * Example: offset 10, pageSize 10 requests 20; an empty reply puts offset back to 10. A step
     * that a refresh or search has since reset to 0 is left as it is.
     */
    public static void loadMoreDecks(final LobbyDeckAdapter adapter) {
        offset += pageSize;
        // Captured so the callback can tell whether offset was reset while the request was out.
        // Start at 10 with pageSize 10, and this is 20. If a refresh then sets offset to 0 and the
        // reply is empty, 0 differs from 20, so offset stays 0 instead of dropping to -10.
        final int requestedOffset = offset;

        // Request arguments are strings in this order: offset, page size, newest-last flag, likes
        // flag, each flag "1" or "0".
        new DeckRequestTask(new StringCallback() {
            @Override
            public void onSelected(String response) {
                List<Deck> moreDecks = DeckApi.parseDecks(response);
                if (moreDecks != null && !moreDecks.isEmpty()) {
                    // Appends to the adapter's own list and hands it back through setDecks, then
                    // reruns searchDecks so the new page goes through the same query, card, type,
                    // arena and cost filters as the decks already shown.
                    List<Deck> currentDecks = adapter.decks;
                    currentDecks.addAll(moreDecks);
                    adapter.setDecks(currentDecks);
                    adapter.searchDecks(searchQuery, includedCards, excludedCards, typeFilter, arenaFilter, minCost, maxCost);
                } else if (offset == requestedOffset) {
                    offset -= pageSize;
                }
            }
        }, DeckRequestTask.RequestType.DECK_FILTER).execute(offset + "", pageSize + "", newestLast ? "1" : "0", filterByLikes ? "1" : "0");
    }

    /**
     * Writes the sizes of includedCards and excludedCards in parentheses, so three included cards
     * show as "(3)". It is static and needs no instance, but it reads views through activeLobby,
     * which onCreate must set first.
     */
    public static void updateCounts() {
        TextView viewAmountIncluded = (TextView) activeLobby.findViewById(R.id.viewAmountIncluded);
        viewAmountIncluded.setText("(" + includedCards.size() + ")");

        TextView viewAmountExcluded = (TextView) activeLobby.findViewById(R.id.viewAmountExcluded);
        viewAmountExcluded.setText("(" + excludedCards.size() + ")");
    }

    /**
     * Restores the same defaults as the field initializers. searchQuery, offset and pageSize are
     * left alone, and no view is updated, so callers that display the values must refresh the
     * labels themselves, as the reset button does.
     */
    private static void resetFilters() {
        includedCards.clear();
        excludedCards.clear();
        newestLast = true;
        filterByLikes = true;
        typeFilter = -1;
        arenaFilter = -1;
        minCost = 0;
        maxCost = 10;
    }

    /**
     * Takes focus off the search field by moving it to the search container, then asks the input
     * method manager to hide the soft keyboard for the window of whichever view now has focus.
     */
    private void hideKeyboard() {
        EditText searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.clearFocus();

        View viewSearch = findViewById(R.id.searchContainer);
        viewSearch.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view == null) { // If no view currently has focus, create a new one, just so we can grab a window token from it
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before any view work so that updateCounts and the click handlers below can
        // reach this instance.
        activeLobby = this;

        // Paging starts at the first deck every time the screen is created, because offset is
        // static and loadMoreDecks may have advanced it in an earlier lobby.
        offset = 0;
        pageSize = 10;

        // Shows the first interstitial ad only if it exists and has finished loading; otherwise
        // the screen opens without one.
        final InterstitialAd[] interstitialAds = AppUtils.getInterstitialAds();
        InterstitialAd interstitialAd = interstitialAds[0];

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        setContentView(R.layout.lobby);

        // The built-in title is hidden and replaced by the titleview layout showing the activity
        // title. Home-as-up is enabled so that onOptionsItemSelected can close the screen.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        View customView = LayoutInflater.from(this).inflate(R.layout.titleview, null);
        TextView titleTextView = (TextView) customView.findViewById(R.id.title);
        titleTextView.setText(getTitle());
        getSupportActionBar().setCustomView(customView);

        Glide.a(this)
                .a(Integer.valueOf(R.drawable.cr_background))
                .a()
                .a(Integer.MIN_VALUE, Integer.MIN_VALUE) // optional... loads original size
                .a(DecodeFormat.PREFER_ARGB_8888) // optional...
                .a()
                .a((ImageView) findViewById(R.id.bg_lobby))
        ;

        // The advanced filter panel is shown by the adv_search button. It is hidden by its close
        // button and by every refresh, keyboard search and apply.
        final View advancedLayout = findViewById(R.id.advancedLayout);
        ImageView btnCloseAdvSearch = (ImageView) findViewById(R.id.btnCloseAdvSearch);
        AppUtils.addPressAnimation(btnCloseAdvSearch);
        btnCloseAdvSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                advancedLayout.setVisibility(View.GONE);
            }
        });

        final TextView btnAdvSearch = (TextView) findViewById(R.id.adv_search);
        AppUtils.addPressAnimation(btnAdvSearch);
        btnAdvSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                advancedLayout.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });

        // Shows the current sizes of the static card lists as soon as the count views exist.
        updateCounts();

        TextView btnFilterIncluded = (TextView) findViewById(R.id.btnFilterIncluded);
        AppUtils.addPressAnimation(btnFilterIncluded);
        btnFilterIncluded.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tells PopupAdvancedSearchCards, before it starts, that it was opened from the
                // included button; the excluded button below passes false instead.
                PopupAdvancedSearchCards.setIncludedMode(true);
                PopupAdvancedSearchCards.leaveDeckBuilder();

                startActivity(new Intent(activeLobby, PopupAdvancedSearchCards.class));
            }
        });
        TextView btnFilterExcluded = (TextView) findViewById(R.id.btnFilterExcluded);
        AppUtils.addPressAnimation(btnFilterExcluded);
        btnFilterExcluded.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupAdvancedSearchCards.setIncludedMode(false);
                PopupAdvancedSearchCards.leaveDeckBuilder();

                startActivity(new Intent(activeLobby, PopupAdvancedSearchCards.class));
            }
        });

        final TextView btnFilterLikes = (TextView) findViewById(R.id.btnFilterLikes);
        AppUtils.addPressAnimation(btnFilterLikes);
        // Each press flips filterByLikes and sets the matching label. The new value is only sent
        // with the next refresh, search or apply request.
        btnFilterLikes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (filterByLikes) {
                    filterByLikes = false;
                    btnFilterLikes.setText(getResources().getString(R.string.as_likes_no));
                } else {
                    filterByLikes = true;
                    btnFilterLikes.setText(getResources().getString(R.string.as_likes_yes));
                }
            }
        });

        final TextView btnFilterDate = (TextView) findViewById(R.id.btnFilterDate);
        AppUtils.addPressAnimation(btnFilterDate);
        btnFilterDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reset button relies on this pairing of flag and label.
                if (newestLast) {
                    newestLast = false;
                    btnFilterDate.setText(getResources().getString(R.string.as_first));
                } else {
                    newestLast = true;
                    btnFilterDate.setText(getResources().getString(R.string.as_last));
                }
            }
        });

        final TextView btnFilterType = (TextView) findViewById(R.id.btnFilterType);
        AppUtils.addPressAnimation(btnFilterType);
        // Cycles -1, 0, 1, 2, 3, 4, 5 and back to -1, setting the label for each step; a press at
        // 5 returns to the any label.
        btnFilterType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (typeFilter == -1) {
                    typeFilter = 0;
                    btnFilterType.setText(getResources().getString(R.string.type_offensive));
                } else if (typeFilter == 0) {
                    typeFilter = 1;
                    btnFilterType.setText(getResources().getString(R.string.type_defensive));
                } else if (typeFilter == 1) {
                    typeFilter = 2;
                    btnFilterType.setText(getResources().getString(R.string.type_hybrid));
                } else if (typeFilter == 2) {
                    typeFilter = 3;
                    btnFilterType.setText(getResources().getString(R.string.type_control));
                } else if (typeFilter == 3) {
                    typeFilter = 4;
                    btnFilterType.setText(getResources().getString(R.string.type_aggro));
                } else if (typeFilter == 4) {
                    typeFilter = 5;
                    btnFilterType.setText(getResources().getString(R.string.type_random));
                } else if (typeFilter == 5) {
                    typeFilter = -1;
                    btnFilterType.setText(getResources().getString(R.string.as_type_any));
                }
            }
        });

        final TextView txtArena = (TextView) findViewById(R.id.txtArena);
        updateArenaText(txtArena);

        final TextView btnArenaPrev = (TextView) findViewById(R.id.btnFilterArena1);
        AppUtils.addPressAnimation(btnArenaPrev);

        final TextView btnArenaNext = (TextView) findViewById(R.id.btnFilterArena2);
        AppUtils.addPressAnimation(btnArenaNext);

        // Steps backwards through -1 (any) and the arena indices, with wrapping. From -1 it goes
        // to -2, which is below -1, so it jumps to the last index, Deck.Arena.values().length - 1.
        btnArenaPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                arenaFilter--;
                if (arenaFilter < -1) {
                    arenaFilter = Deck.Arena.values().length - 1;
                }
                updateArenaText(txtArena);
            }
        });
        // Steps forwards with the opposite wrap. From the last index the value passes length - 1
        // and returns to -1, the any setting.
        btnArenaNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                arenaFilter++;
                if (arenaFilter > Deck.Arena.values().length - 1) {
                    arenaFilter = -1;
                }
                updateArenaText(txtArena);
            }
        });

        final TextView txtElixirMin = (TextView) findViewById(R.id.view14);
        final TextView txtElixirMax = (TextView) findViewById(R.id.view16);

        final TextView btnElixirLeftMin = (TextView) findViewById(R.id.btnFilterCost1);
        AppUtils.addPressAnimation(btnElixirLeftMin);
        final TextView btnElixirRightMin = (TextView) findViewById(R.id.btnFilterCost2);
        AppUtils.addPressAnimation(btnElixirRightMin);
        final TextView btnElixirLeftMax = (TextView) findViewById(R.id.btnFilterCost3);
        AppUtils.addPressAnimation(btnElixirLeftMax);
        final TextView btnElixirRightMax = (TextView) findViewById(R.id.btnFilterCost4);
        AppUtils.addPressAnimation(btnElixirRightMax);

        // Lowers minCost while it is above 0 and greys this arrow once it reaches 0. The min-right
        // arrow is re-enabled, because after a decrement minCost is at most 9 and can be raised
        // again.
        btnElixirLeftMin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (minCost > 0) {
                    minCost--;
                    if (minCost == 0) { // disable btn because min = 0 and decrementing now would lead to -1
                        btnElixirLeftMin.setBackgroundResource(R.drawable.bt_arrow_left_un);
                    }
                    txtElixirMin.setText(String.valueOf(minCost));
                    btnElixirRightMin.setBackgroundResource(R.drawable.bt_arrow_right);
                } else { // min = 0, disable btn
                    btnElixirLeftMin.setBackgroundResource(R.drawable.bt_arrow_left_un);
                }
            }
        });
        // Raises minCost up to 10. When minCost equals maxCost, maxCost is pushed up with it so
        // the minimum never passes the maximum: 4 and 4 become 5 and 5, and the max label and its
        // left arrow are updated. Reaching 10 greys this arrow and, on the pushed path, the
        // max-right arrow.
        btnElixirRightMin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (minCost < 10) {
                    if (minCost == maxCost) { // increment max also
                        minCost++;
                        maxCost++;
                        if (maxCost == 10) { // disable btn because max = 10 and incrementing now would lead to 11
                            btnElixirRightMax.setBackgroundResource(R.drawable.bt_arrow_right_un);
                        }
                        btnElixirLeftMax.setBackgroundResource(R.drawable.bt_arrow_left);
                        txtElixirMax.setText(String.valueOf(maxCost));
                    } else { // only increment min
                        minCost++;
                    }
                    if (minCost == 10) { // disable btn because min = 10 and incrementing now would lead to 11
                        btnElixirRightMin.setBackgroundResource(R.drawable.bt_arrow_right_un);
                    }
                    txtElixirMin.setText(String.valueOf(minCost));
                    btnElixirLeftMin.setBackgroundResource(R.drawable.bt_arrow_left);
                } else { // min = 10, disable btn
                    btnElixirRightMin.setBackgroundResource(R.drawable.bt_arrow_right_un);
                }
            }
        });
        // Mirrors the min-right handler. It lowers maxCost down to 0 and drags minCost down when
        // the two are equal, so 6 and 6 become 5 and 5, with the min label and arrows updated.
        // Reaching 0 greys this arrow, and the max-right arrow is re-enabled since maxCost is now
        // below 10.
        btnElixirLeftMax.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (maxCost > 0) {
                    if (minCost == maxCost) { // decrement min also
                        minCost--;
                        maxCost--;
                        if (minCost == 0) { // disable btn because min = 0 and decrementing now would lead to -1
                            btnElixirLeftMin.setBackgroundResource(R.drawable.bt_arrow_left_un);
                        }
                        btnElixirRightMin.setBackgroundResource(R.drawable.bt_arrow_right);
                        txtElixirMin.setText(String.valueOf(minCost));
                    } else { // only decrement max
                        maxCost--;
                    }
                    if (maxCost == 0) { // disable btn because max = 0 and decrementing now would lead to -1
                        btnElixirLeftMax.setBackgroundResource(R.drawable.bt_arrow_left_un);
                    }
                    txtElixirMax.setText(String.valueOf(maxCost));
                    btnElixirRightMax.setBackgroundResource(R.drawable.bt_arrow_right);
                } else { // max = 0, disable btn
                    btnElixirLeftMax.setBackgroundResource(R.drawable.bt_arrow_left_un);
                }
            }
        });
        // Raises only maxCost, since a larger maximum can never fall below the minimum. Reaching
        // 10 greys this arrow, and the max-left arrow is re-enabled.
        btnElixirRightMax.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (maxCost < 10) {
                    maxCost++;
                    if (maxCost == 10) { // disable btn because max = 10 and incrementing now would lead to 11
                        btnElixirRightMax.setBackgroundResource(R.drawable.bt_arrow_right_un);
                    }
                    txtElixirMax.setText(String.valueOf(maxCost));
                    btnElixirLeftMax.setBackgroundResource(R.drawable.bt_arrow_left);
                } else { // max = 10, disable btn
                    btnElixirRightMax.setBackgroundResource(R.drawable.bt_arrow_right_un);
                }
            }
        });

        // load x most recent decks
        final RecyclerView decksList = (RecyclerView) findViewById(R.id.myDecksList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.scrollToPosition(0);
        decksList.setLayoutManager(linearLayoutManager);
        // Fetches the first page at offset 0 with pageSize 10 and the current flags. The reply
        // creates deckAdapter even when parsing gives null or no decks, and in that case also
        // shows the mydecks_empty message.
        new DeckRequestTask(new StringCallback() {
            @Override
            public void onSelected(String res) {
                List<Deck> decks = DeckApi.parseDecks(res);
                if (decks == null || decks.isEmpty()) {
                    TextView viewMyDeckMessage = (TextView) findViewById(R.id.mydecks_empty);
                    viewMyDeckMessage.setVisibility(View.VISIBLE);
                }
                deckAdapter = new LobbyDeckAdapter(activeLobby, (TextView) activeLobby.findViewById(R.id.mydecks_empty), decks);
                decksList.setAdapter(deckAdapter);
            }
        }, DeckRequestTask.RequestType.DECK_FILTER).execute(offset + "", pageSize + "", newestLast ? "1" : "0", filterByLikes ? "1" : "0");
        // Any change of scroll state, such as the start of a drag, hides the keyboard.
        decksList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                hideKeyboard();
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // A pull-to-refresh starts again from offset 0 with the current flags and replaces the
        // whole list. A reply that AppUtils.isValidResponse rejects empties the list instead of
        // keeping the old decks.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                advancedLayout.setVisibility(View.GONE);
                offset = 0;

                new DeckRequestTask(new StringCallback() {
                    @Override
                    public void onSelected(String res) {
                        if (AppUtils.isValidResponse(res)) {
                            List<Deck> decks = DeckApi.parseDecks(res);
                            deckAdapter.setDecks(decks);
                            deckAdapter.searchDecks(searchQuery, includedCards, excludedCards, typeFilter, arenaFilter, minCost, maxCost);
                        } else {
                            deckAdapter.setDecks(new ArrayList<Deck>());
                        }
                    }
                }, DeckRequestTask.RequestType.DECK_FILTER).execute(offset + "", pageSize + "", newestLast ? "1" : "0", filterByLikes ? "1" : "0");
                // Runs once the request has been started, outside the callback, so the spinner
                // stops without waiting for the reply.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        final EditText searchInput = (EditText) findViewById(R.id.search_input);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/supercell.ttf");
        searchInput.setTypeface(myTypeface);

        // Keeps searchQuery equal to the field text on every edit and shows the clear button only
        // while the text is non-empty. Typing alone sends no request; the query takes effect when
        // searchDecks next runs, after a search, refresh, apply or load-more reply.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The clear button is looked up and given the press animation and its listener
                // again on every edit.
                final ImageView btnClearSearch = (ImageView) findViewById(R.id.btnClearSearch);
                AppUtils.addPressAnimation(btnClearSearch);
                if (searchInput.getText().toString().length() > 0) {
                    searchQuery = searchInput.getText().toString();
                    btnClearSearch.setVisibility(View.VISIBLE);
                    btnClearSearch.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Setting empty text fires afterTextChanged again, which takes the
                            // else branch below and hides the button.
                            searchInput.setText("");
                            searchQuery = "";
                            v.setVisibility(View.GONE);
                        }
                    });
                } else {
                    searchQuery = "";
                    btnClearSearch.setVisibility(View.GONE);
                }
            }

            // These TextWatcher callbacks are empty; only afterTextChanged does work.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Only the keyboard's search action reloads: it hides the panel and fetches the first page
        // again, the same way a refresh does.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    advancedLayout.setVisibility(View.GONE);
                    offset = 0;

                    new DeckRequestTask(new StringCallback() {
                        @Override
                        public void onSelected(String res) {
                            if (AppUtils.isValidResponse(res)) {
                                List<Deck> decks = DeckApi.parseDecks(res);
                                deckAdapter.setDecks(decks);
                                deckAdapter.searchDecks(searchQuery, includedCards, excludedCards, typeFilter, arenaFilter, minCost, maxCost);
                            } else {
                                deckAdapter.setDecks(new ArrayList<Deck>());
                            }
                        }
                    }, DeckRequestTask.RequestType.DECK_FILTER).execute(offset + "", pageSize + "", newestLast ? "1" : "0", filterByLikes ? "1" : "0");
                }
                // Returning true marks every editor action as handled, including actions other
                // than search, so the default handling for them does not run.
                return true;
            }
        });

        final TextView btnResetFilters = (TextView) findViewById(R.id.btnResetFilters);
        AppUtils.addPressAnimation(btnResetFilters);
        btnResetFilters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { // reset filters
                // Resets the static state, then sets each label and arrow to match the defaults.
                // minCost 0 greys the min-left arrow and maxCost 10 greys the max-right arrow,
                // while the two inner arrows stay usable. No request is sent; the defaults take
                // effect at the next search or apply.
                resetFilters();
                updateCounts();
                ((TextView) findViewById(R.id.btnFilterLikes)).setText(getResources().getString(R.string.as_likes_yes)); // yes
                ((TextView) findViewById(R.id.btnFilterDate)).setText(getResources().getString(R.string.as_last)); // last
                ((TextView) findViewById(R.id.btnFilterType)).setText(getResources().getString(R.string.as_type_any)); // any
                ((TextView) findViewById(R.id.txtArena)).setText(getResources().getString(R.string.as_type_any)); // any

                ((TextView) findViewById(R.id.view14)).setText(String.valueOf(minCost)); // 0
                ((TextView) findViewById(R.id.view16)).setText(String.valueOf(maxCost)); // 10

                findViewById(R.id.btnFilterCost1).setBackgroundResource(R.drawable.bt_arrow_left_un); // disabled
                findViewById(R.id.btnFilterCost2).setBackgroundResource(R.drawable.bt_arrow_right); // active
                findViewById(R.id.btnFilterCost3).setBackgroundResource(R.drawable.bt_arrow_left); // active
                findViewById(R.id.btnFilterCost4).setBackgroundResource(R.drawable.bt_arrow_right_un); // disabled
            }
        });

        final TextView btnSearchFilters = (TextView) findViewById(R.id.btnSearchFilters);
        AppUtils.addPressAnimation(btnSearchFilters);
        // Applies the panel's settings: hides the panel, returns to offset 0 and reloads. The
        // flags go to the server, and the remaining filters are applied to the reply by
        // searchDecks.
        btnSearchFilters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                advancedLayout.setVisibility(View.GONE);
                offset = 0;

                new DeckRequestTask(new StringCallback() {
                    @Override
                    public void onSelected(String res) {
                        if (AppUtils.isValidResponse(res)) {
                            List<Deck> decks = DeckApi.parseDecks(res);
                            deckAdapter.setDecks(decks);
                            deckAdapter.searchDecks(searchQuery, includedCards, excludedCards, typeFilter, arenaFilter, minCost, maxCost);
                        } else {
                            deckAdapter.setDecks(new ArrayList<Deck>());
                        }
                    }
                }, DeckRequestTask.RequestType.DECK_FILTER).execute(offset + "", pageSize + "", newestLast ? "1" : "0", filterByLikes ? "1" : "0");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate simply finishes this activity; any other item goes to
        // the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dim_screen_lobby overlay whenever the activity is paused, for example while an
     * activity it started, such as the card popup, is on top; onResume hides it again.
     */
    @Override
    protected void onPause() {
        // dim background
        ImageView dim = (ImageView) findViewById(R.id.dim_screen_lobby);
        dim.setVisibility(View.VISIBLE);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The filter fields are static and would otherwise carry over to the next lobby created in
        // the same process, so they return to their defaults here.
        resetFilters();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // undim background
        ImageView dim = (ImageView) findViewById(R.id.dim_screen_lobby);
        dim.setVisibility(View.GONE);

        hideKeyboard();

        // Refreshes the included and excluded counts, since the public static lists can change
        // while this screen is paused.
        updateCounts();
        super.onResume();
    }

}
