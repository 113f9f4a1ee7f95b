/*
 * Shows the decks stored in a DeckRepository in a RecyclerView and drives an advanced filter panel
 * over them. onActivityCreated opens the repository on a background thread, then on the UI thread
 * builds a DeckAdapter from every stored deck and wires each filter control. Filter state is kept
 * in fields: the static included and excluded card lists, plus sort order, deck type, arena and an
 * elixir range. After the first load, the list is rebuilt by search text changes, the clear-search
 * button and Apply; each reloads all decks and passes the current state to applyFilters. onPause
 * closes the database helper and onResume reopens it.
 */
package eu.ralnerel.ultimateclashroyaledecks.deckcreate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.Glide;

import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckRepository;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.CancellableTimerTask;
import eu.ralnerel.ultimateclashroyaledecks.decks.DeckAdapter;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAdvancedSearchCards;

import java.util.ArrayList;
import java.util.List;

public final class MyDecksFragment extends Fragment
{
    /**
     * Set in onActivityCreated, so getInstance and updateCountLabels see null before the first
     * fragment has reached that callback.
     */
    private static MyDecksFragment instance;
    /**
     * Static, so the card choices outlive any single fragment instance and can be reached through
     * the class; only their sizes are shown here, by updateCountLabels.
     */
    public static List<String> includedCards = new ArrayList<>();
    public static List<String> excludedCards = new ArrayList<>();
    public static CancellableTimerTask shareCooldownTask;
    public DeckAdapter adapter;
    private DeckRepository deckDatabase;
    /**
     * True shows the as_last label. The Reset handler also restores it to true.
     */
    private boolean sortNewestLast = true;
    /**
     * -1 means any type; values 0 to 5 follow the order the type button cycles through.
     */
    private int typeFilter = -1;
    /**
     * -1 means any arena; otherwise an index into Deck.Arena.values() and into the deck_arenas
     * string array.
     */
    private int arenaFilter = -1;

    /**
     * Elixir range bounds. The four arrow handlers keep 0 <= costMin <= costMax <= 10 by moving
     * the other bound along when the two are equal.
     */
    int costMin = 0, costMax = 10;


    public static MyDecksFragment getInstance() {
        return instance;
    }


    /**
     * Index -1 maps to the shared as_type_any text; any other value indexes deck_arenas directly,
     * so that array needs at least Deck.Arena.values().length entries.
     */
    private void updateArenaLabel(TextView label) {
        if (arenaFilter == -1) label.setText(getString(R.string.as_type_any));
        else {
            String[] arenaNames = getResources().getStringArray(R.array.deck_arenas);
            label.setText(arenaNames[arenaFilter]);
        }
    }

    /**
     * Static so it can be called without a fragment reference, but it reads views through the
     * saved instance. It therefore needs onActivityCreated to have run and the fragment to still
     * be attached to its activity.
     */
    public static void updateCountLabels() {
        ((TextView) instance.getActivity().findViewById(R.id.viewAmountIncluded)).setText("(" + includedCards.size() + ")");
        ((TextView) instance.getActivity().findViewById(R.id.viewAmountExcluded)).setText("(" + excludedCards.size() + ")");
    }

    /**
     * Focus is moved from the search field to its container before hiding the keyboard. If nothing
     * holds focus, a throwaway View is created so getWindowToken is never called on null.
     */
    private void hideKeyboard() {
        getActivity().findViewById(R.id.search_input).clearFocus();
        getActivity().findViewById(R.id.searchContainer).requestFocus();
        Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        // The repository is created here but opened on the worker thread below. Until that thread
        // posts back, adapter stays null, and the text and Apply handlers check for that.
        deckDatabase = new DeckRepository(getActivity());

        // Load decks - begin
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Opening happens off the UI thread; everything after it that touches views is
                // posted back with runOnUiThread.
                deckDatabase.open();
                // The list's views are only touched on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final RecyclerView decksList = (RecyclerView) getActivity().findViewById(R.id.myDecksList);
                        Context context = getContext();

                        LinearLayoutManager llm = new LinearLayoutManager(context);
                        llm.setOrientation(LinearLayoutManager.VERTICAL);
                        llm.scrollToPosition(0);
                        decksList.setLayoutManager(llm);

                        List<Deck> decks = new ArrayList<>();
                        // If reading the decks throws, the stored decks are cleared and the list
                        // starts empty. The same recovery is repeated in every refresh handler
                        // below.
                        try { decks = deckDatabase.getAllDecks(); }
                        catch (Exception e) {
                            deckDatabase.clearDecks();
                            e.printStackTrace();
                        }
                        // The empty-state view is shown only when the loaded list has no decks,
                        // and it is not updated again by later refreshes.
                        getActivity().findViewById(R.id.mydecks_empty).setVisibility(decks.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter = new DeckAdapter(getActivity(), decks);
                        // The adapter is given the same open repository this fragment uses.
                        // DeckAdapter.activity is a static field, so it is overwritten each time a
                        // fragment loads.
                        adapter.database = deckDatabase;
                        DeckAdapter.activity = getActivity();
                        decksList.setAdapter(adapter);

                        // Any change in scroll state, including the start of a drag, hides the
                        // keyboard.
                        decksList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                hideKeyboard();
                            }
                        });
                    }
                });
            }
        }).start();
        // Load decks - end

        ImageView bgMyDecks = (ImageView) getActivity().findViewById(R.id.bg_my_decks);
        Glide.a(this)
                .a(Integer.valueOf(R.drawable.cr_background))
                .a()
                .a(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .a(com.a.a.d.DecodeFormat.PREFER_ARGB_8888)
                .a()
                .a(bgMyDecks);


        final View advancedLayout = getActivity().findViewById(R.id.advancedLayout);

        ImageView btnCloseAdvSearch = (ImageView) getActivity().findViewById(R.id.btnCloseAdvSearch);
        AppUtils.addPressAnimation(btnCloseAdvSearch);
        // Closing the panel only hides it. Filter values stay as they are and the list is not
        // refreshed.
        btnCloseAdvSearch.setOnClickListener(new View.OnClickListener(){public void onClick(View view){
            advancedLayout.setVisibility(View.GONE);
        }});

        TextView btnOpenAdvSearch = (TextView) getActivity().findViewById(R.id.adv_search);
        AppUtils.addPressAnimation(btnOpenAdvSearch);
        btnOpenAdvSearch.setOnClickListener(new View.OnClickListener(){public void onClick(View view){
            advancedLayout.setVisibility(View.VISIBLE);
            hideKeyboard();
        }});


        // Include / Exclude cards

        updateCountLabels();

        TextView btnIncluded = (TextView) getActivity().findViewById(R.id.btnFilterIncluded);
        AppUtils.addPressAnimation(btnIncluded);
        // Both include and exclude buttons open the same card-picker activity; setIncludedMode
        // tells it which list the user is editing. The counts shown here are refreshed in onResume
        // when the user comes back.
        btnIncluded.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            PopupAdvancedSearchCards.setIncludedMode(true);
            PopupAdvancedSearchCards.enterDeckBuilder();
            startActivity(new Intent(getActivity(), PopupAdvancedSearchCards.class));
        }});

        TextView btnExcluded = (TextView) getActivity().findViewById(R.id.btnFilterExcluded);
        AppUtils.addPressAnimation(btnExcluded);
        btnExcluded.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            PopupAdvancedSearchCards.setIncludedMode(false);
            PopupAdvancedSearchCards.enterDeckBuilder();
            startActivity(new Intent(getActivity(), PopupAdvancedSearchCards.class));
        }});


        // Nr. Cards minim
        getActivity().findViewById(R.id.area_ml).setVisibility(View.GONE);
        getActivity().findViewById(R.id.space_ml).setVisibility(View.GONE);


        // Sort button

        TextView btnSortDate = (TextView) getActivity().findViewById(R.id.btnFilterDate);
        AppUtils.addPressAnimation(btnSortDate);
        // Toggles only the flag and its label. The new order is applied on the next refresh, for
        // example from Apply or a search edit.
        btnSortDate.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            if (sortNewestLast) {
                sortNewestLast = false;
                btnSortDate.setText(getActivity().getResources().getString(R.string.as_first));
            } else {
                sortNewestLast = true;
                btnSortDate.setText(getActivity().getResources().getString(R.string.as_last));
            }
        }});


        // Type filter

        TextView btnType = (TextView) getActivity().findViewById(R.id.btnFilterType);
        AppUtils.addPressAnimation(btnType);
        // Cycles -1, 0, 1, 2, 3, 4, 5 and back to -1, showing the matching type string. Like
        // sorting, it takes effect only on the next refresh.
        btnType.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            if (typeFilter == -1) {
                typeFilter = 0;
                btnType.setText(getActivity().getResources().getString(R.string.type_offensive));
            } else if (typeFilter == 0) {
                typeFilter = 1;
                btnType.setText(getActivity().getResources().getString(R.string.type_defensive));
            } else if (typeFilter == 1) {
                typeFilter = 2;
                btnType.setText(getActivity().getResources().getString(R.string.type_hybrid));
            } else if (typeFilter == 2) {
                typeFilter = 3;
                btnType.setText(getActivity().getResources().getString(R.string.type_control));
            } else if (typeFilter == 3) {
                typeFilter = 4;
                btnType.setText(getActivity().getResources().getString(R.string.type_aggro));
            } else if (typeFilter == 4) {
                typeFilter = 5;
                btnType.setText(getActivity().getResources().getString(R.string.type_random));
            } else if (typeFilter == 5) {
                typeFilter = -1;
                btnType.setText(getActivity().getResources().getString(R.string.as_type_any));
            }
        }});

        // Arena filter

        final TextView txtArena = (TextView) getActivity().findViewById(R.id.txtArena);
        updateArenaLabel(txtArena);

        final TextView btnArenaPrev = (TextView) getActivity().findViewById(R.id.btnFilterArena1);
        AppUtils.addPressAnimation(btnArenaPrev);
        final TextView btnArenaNext = (TextView) getActivity().findViewById(R.id.btnFilterArena2);
        AppUtils.addPressAnimation(btnArenaNext);

        // Wraps below -1 to the last arena. For example, with 12 arenas, pressing this at -1 gives
        // 11.
        btnArenaPrev.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            arenaFilter--;
            if (arenaFilter < -1) arenaFilter = Deck.Arena.values().length - 1;
            updateArenaLabel(txtArena);
        }});

        // Wraps past the last arena back to -1 (any). With 12 arenas, pressing this at 11 gives
        // -1.
        btnArenaNext.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            arenaFilter++;
            if (arenaFilter > Deck.Arena.values().length - 1) arenaFilter = -1;
            updateArenaLabel(txtArena);
        }});

        // Elixir slider

        final TextView txtElixirMin = (TextView) getActivity().findViewById(R.id.view14);
        final TextView txtElixirMax = (TextView) getActivity().findViewById(R.id.view16);

        final TextView btnElixirLeftMin = (TextView) getActivity().findViewById(R.id.btnFilterCost1);
        AppUtils.addPressAnimation(btnElixirLeftMin);
        final TextView btnElixirRightMin = (TextView) getActivity().findViewById(R.id.btnFilterCost2);
        AppUtils.addPressAnimation(btnElixirRightMin);
        final TextView btnElixirLeftMax = (TextView) getActivity().findViewById(R.id.btnFilterCost3);
        AppUtils.addPressAnimation(btnElixirLeftMax);
        final TextView btnElixirRightMax = (TextView) getActivity().findViewById(R.id.btnFilterCost4);
        AppUtils.addPressAnimation(btnElixirRightMax);

        // Lowers only the minimum. On reaching 0, the left arrow switches to its _un drawable. The
        // right-min arrow is reset to normal, since the minimum is now below the top.
        btnElixirLeftMin.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            if (costMin > 0) {
                costMin--;

                if (costMin == 0)
                    btnElixirLeftMin.setBackgroundResource(R.drawable.bt_arrow_left_un);
                txtElixirMin.setText(String.valueOf(costMin));

                btnElixirRightMin.setBackgroundResource(R.drawable.bt_arrow_right);
            } else {
                btnElixirLeftMin.setBackgroundResource(R.drawable.bt_arrow_left_un);
            }
        }});

        btnElixirRightMin.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            // If the minimum has caught up with the maximum, both move up together. For example,
            // min=max=4 gives min=max=5, and the max label and arrows are updated too. This cannot
            // push costMax past 10, because equality with costMin < 10 means costMax < 10.
            if (costMin < 10) {
                if (costMin == costMax) {
                    costMin++;
                    costMax++;

                    if (costMax == 10)
                        btnElixirRightMax.setBackgroundResource(R.drawable.bt_arrow_right_un);
                    btnElixirLeftMax.setBackgroundResource(R.drawable.bt_arrow_left);
                    txtElixirMax.setText(String.valueOf(costMax));
                } else {
                    costMin++;
                }

                if (costMin == 10)
                    btnElixirRightMin.setBackgroundResource(R.drawable.bt_arrow_right_un);
                txtElixirMin.setText(String.valueOf(costMin));

                btnElixirLeftMin.setBackgroundResource(R.drawable.bt_arrow_left);
            } else {
                btnElixirRightMin.setBackgroundResource(R.drawable.bt_arrow_right_un);
            }
        }});

        btnElixirLeftMax.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            if (costMax > 0) {
                // This mirrors the right-min case. When the bounds are equal, both step down, so
                // min=max=3 gives 2 and 2. This keeps costMin from going above costMax, and
                // costMin cannot drop below 0 because costMax > 0 here.
                if (costMin == costMax) {
                    costMin--;
                    costMax--;

                    if (costMin == 0)
                        btnElixirLeftMin.setBackgroundResource(R.drawable.bt_arrow_left_un);
                    btnElixirRightMin.setBackgroundResource(R.drawable.bt_arrow_right);
                    txtElixirMin.setText(String.valueOf(costMin));
                } else {
                    costMax--;
                }

                if (costMax == 0)
                    btnElixirLeftMax.setBackgroundResource(R.drawable.bt_arrow_left_un);
                txtElixirMax.setText(String.valueOf(costMax));

                btnElixirRightMax.setBackgroundResource(R.drawable.bt_arrow_right);
            } else {
                btnElixirLeftMax.setBackgroundResource(R.drawable.bt_arrow_left_un);
            }
        }});

        btnElixirRightMax.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            // Raising the maximum never conflicts with the minimum, so only costMax changes.
            if (costMax < 10) {
                costMax++;

                if (costMax == 10)
                    btnElixirRightMax.setBackgroundResource(R.drawable.bt_arrow_right_un);
                txtElixirMax.setText(String.valueOf(costMax));

                btnElixirLeftMax.setBackgroundResource(R.drawable.bt_arrow_left);
            } else {
                btnElixirRightMax.setBackgroundResource(R.drawable.bt_arrow_right_un);
            }
        }});


        // Name search

        final EditText searchInput = (EditText) getActivity().findViewById(R.id.search_input);
        // The search field's font is loaded from the app's assets folder.
        Typeface sc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/supercell.ttf");
        searchInput.setTypeface(sc);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is looked up, animated and given a new listener on each text
                // change. It is visible only while the field holds text.
                final ImageView btnClearSearch = (ImageView) getActivity().findViewById(R.id.btnClearSearch);
                AppUtils.addPressAnimation(btnClearSearch);
                if (searchInput.getText().toString().length() > 0) {
                    btnClearSearch.setVisibility(View.VISIBLE);
                    btnClearSearch.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
                        // Setting the text to empty fires this watcher again, which hides the
                        // button and runs the refresh below with an empty query.
                        searchInput.setText("");
                        view.setVisibility(View.GONE);
                        if (adapter == null) return;

                        List<Deck> decks = new ArrayList<>();
                        try { decks = deckDatabase.getAllDecks(); }
                        catch (Exception e) {
                            deckDatabase.clearDecks();
                            e.printStackTrace();
                        }
                        adapter.setDecks(decks);
                        adapter.applyFilters(searchInput.getText().toString(), includedCards, excludedCards, sortNewestLast, typeFilter, arenaFilter, costMin, costMax);
                    }});
                } else {
                    btnClearSearch.setVisibility(View.GONE);
                }

                // adapter is created once the thread started above has opened the database. Text
                // can change before that, so the null check is needed to avoid touching an unset
                // adapter.
                if (adapter != null) {
                    // All decks are reloaded before filtering, so each search filters the full
                    // stored list, not the result of the previous filter.
                    List<Deck> decks = new ArrayList<>();
                    try { decks = deckDatabase.getAllDecks(); }
                    catch (Exception e) {
                        deckDatabase.clearDecks();
                        e.printStackTrace();
                    }
                    adapter.setDecks(decks);
                    adapter.applyFilters(searchInput.getText().toString(), includedCards, excludedCards, sortNewestLast, typeFilter, arenaFilter, costMin, costMax);
                }
            }
        });

        // Reset | Apply

        TextView btnResetFilters = (TextView) getActivity().findViewById(R.id.btnResetFilters);
        AppUtils.addPressAnimation(btnResetFilters);
        btnResetFilters.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            // This restores the field defaults and their labels: sort last, any type, any arena,
            // and elixir 0 to 10. The arrow drawables are reset to match bounds sitting at 0 and
            // 10. The list itself is not refreshed here; the reset values apply on the next Apply
            // or search edit.
            includedCards.clear();
            excludedCards.clear();
            sortNewestLast = true;
            typeFilter = -1;
            arenaFilter = -1;
            costMin = 0;
            costMax = 10;

            updateCountLabels();

            TextView btnSortDate = (TextView) getActivity().findViewById(R.id.btnFilterDate);
            btnSortDate.setText(getActivity().getResources().getString(R.string.as_last));

            TextView btnType = (TextView) getActivity().findViewById(R.id.btnFilterType);
            btnType.setText(getActivity().getResources().getString(R.string.as_type_any));

            TextView txtArena = (TextView) getActivity().findViewById(R.id.txtArena);
            // Arena -1 is shown with the same as_type_any string that updateArenaLabel uses.
            txtArena.setText(getActivity().getResources().getString(R.string.as_type_any));

            TextView txtElixirMin = (TextView) getActivity().findViewById(R.id.view14);
            txtElixirMin.setText(String.valueOf(costMin));
            TextView txtElixirMax = (TextView) getActivity().findViewById(R.id.view16);
            txtElixirMax.setText(String.valueOf(costMax));

            TextView btnElixirLeftMin = (TextView) getActivity().findViewById(R.id.btnFilterCost1);
            btnElixirLeftMin.setBackgroundResource(R.drawable.bt_arrow_left_un);
            TextView btnElixirRightMin = (TextView) getActivity().findViewById(R.id.btnFilterCost2);
            btnElixirRightMin.setBackgroundResource(R.drawable.bt_arrow_right);
            TextView btnElixirLeftMax = (TextView) getActivity().findViewById(R.id.btnFilterCost3);
            btnElixirLeftMax.setBackgroundResource(R.drawable.bt_arrow_left);
            TextView btnElixirRightMax = (TextView) getActivity().findViewById(R.id.btnFilterCost4);
            btnElixirRightMax.setBackgroundResource(R.drawable.bt_arrow_right_un);
        }});

        TextView btnApplyFilters = (TextView) getActivity().findViewById(R.id.btnSearchFilters);
        AppUtils.addPressAnimation(btnApplyFilters);
        btnApplyFilters.setOnClickListener(new View.OnClickListener(){ public void onClick(View view){
            // The panel is hidden even when adapter is still null, so Apply always closes it.
            advancedLayout.setVisibility(View.GONE);
            // As in the text handler, nothing is listed before the loader thread sets adapter.
            if (adapter == null) return;

            List<Deck> decks = new ArrayList<>();
            try { decks = deckDatabase.getAllDecks(); }
            catch (Exception e) {
                deckDatabase.clearDecks();
                e.printStackTrace();
            }
            adapter.setDecks(decks);
            adapter.applyFilters(searchInput.getText().toString(), includedCards, excludedCards, sortNewestLast, typeFilter, arenaFilter, costMin, costMax);
        }});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_my_decks, container, false);

        return view;
    }

    @Override
    public void onPause() {
        // Closes the helper that onResume reopens through deckDatabase.open().
        deckDatabase.dbHelper.close();
        super.onPause();
    }

    @Override
    public void onResume() {
        // onActivityCreated runs before the first onResume, so deckDatabase is already set at this
        // point.
        deckDatabase.open();
        hideKeyboard();
        // Counts are refreshed here so they reflect any changes made to the card lists while the
        // picker activity was in front.
        updateCountLabels();
        super.onResume();
    }
}
