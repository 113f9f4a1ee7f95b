/*
 * Lets the user build an eight-card deck, pick its title, arena, type and description, and save it
 * to the user_decks table through DeckRepository. The deck being built lives in the static
 * currentDeck, whose cards field is a space-separated string of eight ids with "NONE" marking an
 * empty slot. Slot views card1 to card8 are bound by resource name and get one of three click
 * behaviours: open PopupCreateDeckCardClick for the slot, reroll a random card, or reroll within a
 * random deck. The popup gets the slot and view through static setters before it starts. Saving
 * inserts or updates the row, resets the builder and refreshes the list in MyDecksFragment,
 * sometimes only after an ad popup.
 */
package eu.ralnerel.ultimateclashroyaledecks.deckcreate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import com.a.a.Glide;

import eu.ralnerel.ultimateclashroyaledecks.Card;
import eu.ralnerel.ultimateclashroyaledecks.KeyboardEditText;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckRepository;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.DeckTypeSpinnerAdapter;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAdDelay;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupCreateDeckCardClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class CreateDeckFragment extends Fragment {

    /**
     * Set in onActivityCreated; populateSlots reads its activity, so populateSlots needs
     * onActivityCreated to have run first.
     */
    public static CreateDeckFragment instance;
    public static boolean loaded = false;

    /**
     * Deck being edited, shared by all instances and by the handlers below; it stays across
     * fragment recreation, so a half-built deck is kept unless it is null.
     */
    public static Deck currentDeck = null;
    /**
     * When true, saving updates the row whose id is currentDeck.id instead of inserting a new one;
     * onActivityCreated and each save set it back to false.
     */
    public static boolean editing = false;

    /**
     * Created in onActivityCreated, opened on a background thread there and again on save;
     * onDestroy closes its helper.
     */
    private DeckRepository deckDatabase;

    /**
     * Splits the cards string on single spaces, giving one entry per slot in slot order. The list
     * is backed by an array, so set works and is how callers change a slot, but add or remove
     * would throw.
     */
    public static List<String> getCardIds() {
        String deck = currentDeck.cards;
        return Arrays.asList(deck.split(" "));
    }

    /**
     * Looks the label up in the given activity rather than this fragment, so it can be called from
     * other screens; it assumes the deck_elixir_cost view is in that activity's layout.
     */
    public static void updateElixirCost(Activity activity) {
        TextView elixirCost = (TextView) activity.findViewById(R.id.deck_elixir_cost);
        elixirCost.setText(activity.getString(R.string.elixir_cost) + " " + currentDeck.getAverageElixirCost());
    }

    /**
     * Replaces currentDeck with a new Deck whose cards string is "NONE NONE NONE NONE NONE NONE
     * NONE NONE"; trim drops the trailing space so a split gives exactly eight entries.
     */
    private static void resetDeck() {
        currentDeck = new Deck();
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            cards.append("NONE ");
        }

        currentDeck.cards = cards.toString().trim();
    }

    /**
     * Clears the builder: a new empty deck, default title, the arena icon of that new deck, hidden
     * usage text, type spinner at position 0, placeholder images, popup click handlers and the
     * elixir label. It runs after a save and from the clear button.
     */
    private void populateSlots() {
        final Activity activity = CreateDeckFragment.instance.getActivity();
        resetDeck();

        ((TextView) activity.findViewById(R.id.my_deck_title)).setText(activity.getResources().getString(R.string.title));
        ((ImageView) activity.findViewById(R.id.image_arena)).setImageResource(currentDeck.getArenaIconId(activity));
        activity.findViewById(R.id.txt_deck_usage).setVisibility(View.GONE);

        ((Spinner) activity.findViewById(R.id.spinnerSelectType)).setSelection(0);

        // Slots are numbered 1 to 8 in view ids but 0 to 7 in the cards string, so the listener
        // passes ii - 1.
        for (int i = 1; i <= 8; i++) {
            final int ii = i;
            int cardImg;
            ImageView customCardImg;

            // Finds the view id by the name "card" plus the slot number; the layout must define
            // card1 to card8 or findViewById returns null and the next line throws.
            cardImg = activity.getResources().getIdentifier("card" + i, "id", activity.getPackageName());
            customCardImg = (ImageView) activity.findViewById(cardImg);
            customCardImg.setImageResource(R.drawable.card_placeholder);
            customCardImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {   //CARD CLICKING
                    PopupCreateDeckCardClick.setSelectedCardView((ImageView) view);
                    PopupCreateDeckCardClick.setCardSlot(ii - 1);
                    startActivity(new Intent(activity, PopupCreateDeckCardClick.class));
                }
            });

            AppUtils.addPressAnimation(customCardImg);
        }

        updateElixirCost(activity);
        KeyboardEditText txt_desc = (KeyboardEditText) activity.findViewById(R.id.inputDescription);
        // setText(null) leaves the field empty; once the description watcher from
        // onActivityCreated is attached, this also empties the deck's description.
        txt_desc.setText(null);
    }

    /**
     * Makes the description field focusable, moves focus to its container so the field loses the
     * cursor, then hides the soft keyboard using the window's decor view token.
     */
    private void hideKeyboard() {
        getActivity().findViewById(R.id.inputDescription).setFocusableInTouchMode(true);
        getActivity().findViewById(R.id.inputDescription).clearFocus();
        getActivity().findViewById(R.id.descContainer).requestFocus();
        Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fg_create_deck, container, false);
    }

    /**
     * Wires all views once the activity exists, since each view is found through
     * getActivity().findViewById. Handlers close over currentDeck through the static field, so
     * they act on whatever deck is current when clicked, not on the one present at setup.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the static reference and clears editing before any handler can run, so a fresh
        // screen starts in insert mode.
        instance = this;
        editing = false;

        deckDatabase = new DeckRepository(getActivity());

        // open() runs off the UI thread and is not waited on. The save handler opens deckDatabase
        // again, which waits for this open or returns the database it opened.
        Thread bgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                deckDatabase.open();
            }
        });
        bgThread.start();

        hideKeyboard();

        // Only a null deck is reset, e.g. on the first launch; otherwise the existing currentDeck
        // is shown as it is.
        if (currentDeck == null) {
            populateSlots();
            resetDeck();
        }

        ImageView bgCreateDeck = (ImageView) getActivity().findViewById(R.id.bg_create_deck);
        Glide.a(this)
                .a(Integer.valueOf(R.drawable.cr_background))
                .a().a(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .a(com.a.a.d.DecodeFormat.PREFER_ARGB_8888)
                .a()
                .a(bgCreateDeck);

        LinearLayout deck_graphics = (LinearLayout) getActivity().findViewById(R.id.deck_graphics);
        // The deck area background is a bitmap from AppUtils.BitmapLoader wrapped in a
        // BitmapDrawable.
        Drawable background = new BitmapDrawable(AppUtils.BitmapLoader.loadBackground(getActivity().getResources()));
        deck_graphics.setBackground(background);

        final TextView my_deck_title;
        my_deck_title = (TextView) getActivity().findViewById(R.id.my_deck_title);
        AppUtils.addPressAnimation(my_deck_title);

        // A deck without a title shows the default title string; currentDeck.title stays null,
        // which the save handler checks.
        my_deck_title.setText(currentDeck.title == null ? getString(R.string.title) : currentDeck.title);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View subView = inflater.inflate(R.layout.input_create_deck_title, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(subView);
        final  EditText titleInput = (EditText) subView.findViewById(R.id.input);
        // Not cancelable, so only the two buttons close it; both listeners are replaced in onShow
        // below.
        final AlertDialog dialog = alert
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // Buttons exist only once the dialog is shown, so the listeners are set here rather than
        // on the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String value = titleInput.getText().toString();
                        // An empty entry leaves the title unchanged but still closes the dialog;
                        // the input is cleared only after a value is accepted.
                        if (!value.isEmpty()) {
                            my_deck_title.setText(value);
                            currentDeck.title = value;

                            titleInput.setText(null);
                        }
                        dialog.dismiss();
                    }
                });

                b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        my_deck_title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.show();
            }
        });

        final TextView txt_deck_usage = (TextView) getActivity().findViewById(R.id.txt_deck_usage);
        txt_deck_usage.setVisibility(View.GONE);

        final ImageView image_arena = (ImageView) getActivity().findViewById(R.id.image_arena);
        AppUtils.addPressAnimation(image_arena);

        image_arena.setImageResource(currentDeck.getArenaIconId(getContext()));
        // Each tap toggles the usage text between shown and hidden and refreshes the icon and the
        // text for the current arena.
        image_arena.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (txt_deck_usage.getVisibility() == View.GONE) {
                    txt_deck_usage.setVisibility(View.VISIBLE);
                } else {
                    txt_deck_usage.setVisibility(View.GONE);
                }
                image_arena.setImageResource(currentDeck.getArenaIconId(getContext()));

                txt_deck_usage.setText(getString(R.string.txt_deck_usage, currentDeck.getArenaName(getContext())));
            }
        });

        ImageView btn_arena_left = (ImageView) getActivity().findViewById(R.id.btn_arena_left);
        AppUtils.addPressAnimation(btn_arena_left);
        btn_arena_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves one arena down by ordinal, e.g. from ordinal 3 to index 2; what
                // setArenaIndex does with an index outside the range is up to Deck.
                int idx = currentDeck.getArena().ordinal() - 1;
                currentDeck.setArenaIndex(idx);

                image_arena.setImageResource(currentDeck.getArenaIconId(getContext()));
                txt_deck_usage.setText(getString(R.string.txt_deck_usage, currentDeck.getArenaName(getContext())));
            }
        });

        ImageView btn_arena_right = (ImageView) getActivity().findViewById(R.id.btn_arena_right);
        AppUtils.addPressAnimation(btn_arena_right);
        btn_arena_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one arena up by ordinal, mirroring the left button.
                int idx = currentDeck.getArena().ordinal() + 1;
                currentDeck.setArenaIndex(idx);

                image_arena.setImageResource(currentDeck.getArenaIconId(getContext()));
                txt_deck_usage.setText(getString(R.string.txt_deck_usage, currentDeck.getArenaName(getContext())));
            }
        });

        // Shows the cards of a kept deck again; without this a returning user would see layout
        // defaults instead of their chosen cards.
        for (int i = 1; i <= 8; i++) {
            final int ii = i;
            int cardImg;
            ImageView customCardImg;

            cardImg = getActivity().getResources().getIdentifier("card" + i, "id", getActivity().getPackageName());
            customCardImg = (ImageView) getActivity().findViewById(cardImg);

            // Slot i reads entry i - 1 of the cards string, e.g. slot 1 reads entry 0.
            String cardId = currentDeck.cards.split(" ")[i - 1];

            // "NONE" slots keep the image from the layout, while filled slots load the card's
            // image.
            if (!cardId.equals("NONE")) {
                customCardImg = AppUtils.loadCardImage(getContext(), new Card(cardId), customCardImg);
            }

            customCardImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {   //CARD CLICKING
                    PopupCreateDeckCardClick.setSelectedCardView((ImageView) view);
                    PopupCreateDeckCardClick.setCardSlot(ii - 1);
                    startActivity(new Intent(getActivity(), PopupCreateDeckCardClick.class));
                }
            });

            AppUtils.addPressAnimation(customCardImg);
        }

        // The label is set once here; the popup and the random handlers call updateElixirCost
        // again after each change.
        updateElixirCost(getActivity());

        TextView btn_clearDeck = (TextView) getActivity().findViewById(R.id.btn_clearDeck);
        AppUtils.addPressAnimation(btn_clearDeck);
        btn_clearDeck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Resets the whole deck, including title, arena, type and description, not just
                // the cards.
                populateSlots();
            }
        });

        TextView btn_saveDeck = (TextView) getActivity().findViewById(R.id.btn_saveDeck);
        AppUtils.addPressAnimation(btn_saveDeck);

        final KeyboardEditText inputDescription = (KeyboardEditText) getActivity().findViewById(R.id.inputDescription);
        // Loads the saved description before the watcher is added, so this setText does not write
        // back into the deck.
        inputDescription.setText(currentDeck.getDecksDesc().description);
        inputDescription.addTextChangedListener(new TextWatcher() {

            // Keeps the deck's description in step with every edit, so saving reads it straight
            // from currentDeck.
            public void afterTextChanged(Editable editable) {
                currentDeck.getDecksDesc().description = editable.toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        // When the keyboard is closed, focus is moved away too, so the field no longer shows a
        // cursor.
        inputDescription.setOnKeyboardListener(new KeyboardEditText.OnKeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                if (visible == false) {
                    hideKeyboard();
                }
            }
        });


        // Saves only a complete deck with a title, e.g. a deck with one "NONE" slot shows the
        // create_deck toast and nothing is written.
        btn_saveDeck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!getCardIds().contains("NONE")) {
                    if (currentDeck.title != null) {
                        // Opens the repository again; the comment in onActivityCreated describes
                        // how this waits for or reuses the background open.
                        deckDatabase.open();
                        // One more than the saved deck count, i.e. the position the new deck would
                        // take.
                        int decksInDecksSection = deckDatabase.getAllDecks().size() + 1;
                        // Edits save at once; a new deck waits for the ad when its position is a
                        // multiple of 3, e.g. with 2 saved decks the position is 3 and the ad is
                        // shown, with 3 saved it is 4 and the deck saves at once.
                        if (editing || decksInDecksSection <= 0 || decksInDecksSection % 3 != 0) {
                            AppUtils.onAuthUpdated();
                            currentDeck.authorId = 0;
                            // An edit writes every column to the row with the same id, then reads
                            // that row back through cursorToDeck.
                            if (editing) {
                                ContentValues values = new ContentValues();
                                values.put("author", Integer.valueOf(currentDeck.authorId));
                                values.put("title", currentDeck.title);
                                values.put("type", currentDeck.getType().toString());
                                values.put("arena", currentDeck.getArena().toString());
                                values.put("deck", currentDeck.cards);
                                values.put("description", currentDeck.getDecksDesc().description);
                                deckDatabase.database.update("user_decks", values, "id = " + currentDeck.id, null);
                                Cursor cursor = deckDatabase.database.query("user_decks", deckDatabase.allColumns,
                                        "id = " + currentDeck.id, null, null, null, null);
                                cursor.moveToFirst();
                                DeckRepository.cursorToDeck(cursor);
                                cursor.close();
                            } else {
                                deckDatabase.insertDeck(currentDeck);
                            }
                            // Back to insert mode, then the builder is cleared and the list in
                            // MyDecksFragment gets the new full deck list.
                            editing = false;

                            populateSlots();
                            MyDecksFragment.getInstance().adapter.setDecks(deckDatabase.getAllDecks());
                        } else { // show an ad before every third new deck is saved
                            // These static fields set up the popup; they must be set before
                            // startActivity below, since the popup runs later.
                            PopupAdDelay.adShowing = true;
                            PopupAdDelay.durationSeconds = 60;
                            // Runs the same save steps as the direct branch; currentDeck is read
                            // at callback time, so changes made while the ad is shown are saved
                            // too.
                            PopupAdDelay.resultCallback = new StringCallback() {
                                @Override
                                public void onSelected(String str) {
                                    AppUtils.onAuthUpdated();
                                    currentDeck.authorId = 0;
                                    if (editing) {
                                        ContentValues values = new ContentValues();
                                        values.put("author", Integer.valueOf(currentDeck.authorId));
                                        values.put("title", currentDeck.title);
                                        values.put("type", currentDeck.getType().toString());
                                        values.put("arena", currentDeck.getArena().toString());
                                        values.put("deck", currentDeck.cards);
                                        values.put("description", currentDeck.getDecksDesc().description);
                                        deckDatabase.database.update("user_decks", values, "id = " + currentDeck.id, null);
                                        Cursor cursor = deckDatabase.database.query("user_decks", deckDatabase.allColumns,
                                                "id = " + currentDeck.id, null, null, null, null);
                                        cursor.moveToFirst();
                                        DeckRepository.cursorToDeck(cursor);
                                        cursor.close();
                                    } else {
                                        deckDatabase.insertDeck(currentDeck);
                                    }
                                    editing = false;

                                    populateSlots();
                                    MyDecksFragment.getInstance().adapter.setDecks(deckDatabase.getAllDecks());
                                }
                            };
                            getActivity().startActivity(new Intent(getContext(), PopupAdDelay.class));
                        }
                    } else {
                        // Title is still null because the dialog was never accepted.
                        AppUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.forgot_title));
                    }
                } else {
                    AppUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.create_deck));
                }
            }
        });

        final Space space = (Space) getActivity().findViewById(R.id.spacetitle);

        final TextView btn_randDeck = (TextView) getActivity().findViewById(R.id.btn_randDeck);
        AppUtils.addPressAnimation(btn_randDeck);

        // Builds a whole random deck: eight distinct indexes into AppUtils.getCards(), then
        // images, reroll handlers, the cards string and the elixir label.
        btn_randDeck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Redraws until the index is new; the loop ends only if there are at least eight
                // cards.
                final List<Integer> cardIndexes = new ArrayList<>();
                Random rand = new Random();

                for (int i = 0; i < 8; i++) {
                    int r = rand.nextInt(AppUtils.getCards().size());
                    while (cardIndexes.contains(r)) {
                        r = rand.nextInt(AppUtils.getCards().size());
                    }
                    cardIndexes.add(r);
                }

                for (int i = 1; i <= 8; i++) {
                    final int ii = i - 1;
                    int cardImg;
                    ImageView customCardImg;

                    cardImg = getActivity().getResources().getIdentifier("card" + i, "id", getActivity().getPackageName());
                    customCardImg = (ImageView) getActivity().findViewById(cardImg);

                    // Slot i shows the card at cardIndexes entry i - 1.
                    customCardImg = AppUtils.loadCardImage(getContext(), new Card(cardIndexes.get(i - 1)), customCardImg);

                    // Replaces the slot's current listener with a reroll that uses this shared
                    // cardIndexes list.
                    customCardImg.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view1) {
                            int r;
                            Random rand1 = new Random();
                            r = rand1.nextInt(AppUtils.getCards().size());
                            // The slot's current index is still in cardIndexes, so a reroll always gives
                            // a different card that is not in any other slot.
                            while (cardIndexes.contains(r)) {
                                r = rand1.nextInt(AppUtils.getCards().size());
                            }

                            // Swaps the slot's index in place, so later rerolls in any slot also
                            // avoid this card.
                            cardIndexes.set(ii, r);

                            AppUtils.loadCardImage(getContext(), new Card(r), (ImageView) view1);

                            // Rebuilds the cards string one slot per pass: each pass splits the
                            // current string, sets one entry and joins it again. The list prints
                            // as "[A, B]"; removing the brackets and commas leaves "A B", the same
                            // space-separated form.
                            int jj = 0;
                            for (int i : cardIndexes) {
                                List<String> list = getCardIds();
                                list.set(jj, new Card(i).getType());
                                currentDeck.cards = list.toString().replace("[", "").replace("]", "").replace(",", "");
                                jj++;
                            }

                            updateElixirCost(getActivity());
                        }
                    });
                }

                // Same rebuild as in the reroll handler, run once for the new deck, so
                // currentDeck.cards matches the shown images before any reroll.
                int jj = 0;
                for (int i : cardIndexes) {
                    List<String> list = getCardIds();
                    list.set(jj, new Card(i).getType());
                    currentDeck.cards = list.toString().replace("[", "").replace("]", "").replace(",", "");
                    jj++;
                }

                updateElixirCost(getActivity());
            }
        });

        // Spinner positions follow the deck_types string array and are mapped to DeckType values
        // by position below.
        Spinner spinner = (Spinner) getActivity().findViewById(R.id.spinnerSelectType);
        List<String> deckTypes = Arrays.asList(getResources().getStringArray(R.array.deck_types));

        DeckTypeSpinnerAdapter adapter = new DeckTypeSpinnerAdapter(getContext(), deckTypes);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                // Positions 0 to 5 map to six types; any other position leaves the type unchanged.
                switch (position) {
                    case 0:
                        currentDeck.type = Deck.DeckType.OFFENSIVE;
                        break;
                    case 1:
                        currentDeck.type = Deck.DeckType.DEFENSIVE;
                        break;
                    case 2:
                        currentDeck.type = Deck.DeckType.HYBRID;
                        break;
                    case 3:
                        currentDeck.type = Deck.DeckType.CONTROL;
                        break;
                    case 4:
                        currentDeck.type = Deck.DeckType.AGGRO;
                        break;
                    case 5:
                        currentDeck.type = Deck.DeckType.RANDOM;
                        break;
                }

                // When the type index is 5, the random button and its spacer are shown and each
                // slot becomes a reroll instead of opening the popup.
                if (currentDeck.getTypeIndex() == 5) {
                    btn_randDeck.setVisibility(View.VISIBLE);
                    space.setVisibility(View.VISIBLE);

                    for (int i = 1; i <= 8; i++) {
                        final int ii = i - 1;
                        int cardImg;
                        ImageView customCardImg;

                        cardImg = getActivity().getResources().getIdentifier("card" + i, "id", getActivity().getPackageName());
                        customCardImg = (ImageView) getActivity().findViewById(cardImg);

                        // Stores the view in its own tag so the listener can fetch the ImageView
                        // from the view it gets.
                        customCardImg.setTag(R.id.cardImageView, customCardImg);
                        customCardImg.setOnClickListener(new View.OnClickListener() {//RANDOM CLICKING
                            public void onClick(View view) {

                                Random rand = new Random();
                                int rc = rand.nextInt(AppUtils.getCards().size());

                                Card card = new Card(rc);
                                // Compares id strings in the current cards string, so the new card
                                // never repeats one already in the deck, including the one in this
                                // slot.
                                while (getCardIds().contains(card.getType())) {
                                    rc = rand.nextInt(AppUtils.getCards().size());
                                    card = new Card(rc);
                                }

                                List<String> list = getCardIds();
                                list.set(ii, card.getType());
                                // Joins the list back into the space-separated cards string in the
                                // same way as the random deck handler.
                                currentDeck.cards = list.toString().replace("[", "").replace("]", "").replace(",", "");

                                ((ImageView) view.getTag(R.id.cardImageView)).setImageResource(card.getImageId(instance.getActivity()));

                                updateElixirCost(getActivity());
                            }
                        });
                    }
                } else {
                    // Leaving the random type hides the button, keeps the spacer's room with
                    // INVISIBLE, and puts back the popup click on every slot.
                    btn_randDeck.setVisibility(View.GONE);
                    space.setVisibility(View.INVISIBLE);

                    for (int i = 1; i <= 8; i++) {
                        final int ii = i - 1;
                        int cardImg;
                        ImageView customCardImg;

                        cardImg = getActivity().getResources().getIdentifier("card" + i, "id", getActivity().getPackageName());
                        customCardImg = (ImageView) getActivity().findViewById(cardImg);

                        customCardImg.setOnClickListener(new View.OnClickListener() {//OTHER CLICKING

                            public void onClick(View view) {
                                PopupCreateDeckCardClick.setSelectedCardView((ImageView) view);
                                PopupCreateDeckCardClick.setCardSlot(ii);
                                startActivity(new Intent(getActivity(), PopupCreateDeckCardClick.class));
                            }
                        });

                        AppUtils.addPressAnimation(customCardImg);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Shows the deck's stored type; for a fresh deck populateSlots has already chosen position
        // 0.
        spinner.setSelection(currentDeck.getTypeIndex());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hides the keyboard each time the fragment comes back, before the base class resumes.
     */
    @Override
    public void onResume() {
        hideKeyboard();
        super.onResume();
    }

    /**
     * Closes the repository's helper that was opened in onActivityCreated and on save; the
     * fragment must not save after this.
     */
    public void onDestroy() {
        deckDatabase.dbHelper.close();
        super.onDestroy();
    }
}
