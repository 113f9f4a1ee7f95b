/*
 * Exercises the Laboratory's create-deck tab through the UI: MainActivity's lab button opens
 * LaboratoryActivity, each of eight slot views opens PopupCreateDeckCardClick, and tapping an
 * offered card fills that slot. Results are read from CreateDeckFragment's static current deck and
 * card id list, from MyDecksFragment's adapter and from the DeckRepository database; AppTestBase
 * resets those statics before each test. The helpers chain into buildAndSave, which fills all
 * eight slots with the first offered card, sets a title through the dialog and presses save.
 * Further tests cover the save refusals, the ad delay on the third save, picker sorting, the
 * arena, type, random and clear controls, and Deck and Card rules.
 */
package eu.ralnerel.ultimateclashroyaledecks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.activities.LaboratoryActivity;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckRepository;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.CreateDeckFragment;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.MyDecksFragment;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAdDelay;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupCreateDeckCardClick;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The Laboratory's create-deck tab: building, titling and saving decks. */
public class LabTest extends AppTestBase {
    /**
     * Slot index 0 to 7 maps to these card view ids; openSlot and fillDeck index into it.
     */
    static final int[] SLOTS = {R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5, R.id.card6, R.id.card7, R.id.card8};

    static LaboratoryActivity openLab(MainActivity main) {
        click(main, R.id.btn_lab);
        LaboratoryActivity lab = next(main, LaboratoryActivity.class);
        // The lab counts as ready once the MyDecksFragment instance has its adapter, which
        // savedDecks reads later.
        waitFor(() -> MyDecksFragment.getInstance().adapter != null);
        return lab;
    }

    /** The card views the picker offers, in its order. */
    static List<View> offered(PopupCreateDeckCardClick popup) {
        ViewGroup rows = popup.findViewById(R.id.rows);
        List<View> cards = new ArrayList<>();
        // Starts at child 1, so child 0 of rows is not read as a row; every later child is a row
        // of card views.
        for (int i = 1; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                cards.add(row.getChildAt(j));
            }
        }
        return cards;
    }

    static PopupCreateDeckCardClick openSlot(LaboratoryActivity lab, int slot) {
        click(lab, SLOTS[slot]);
        return next(lab, PopupCreateDeckCardClick.class);
    }

    static void fillDeck(LaboratoryActivity lab) {
        for (int slot = 0; slot < 8; slot++) {
            PopupCreateDeckCardClick popup = openSlot(lab, slot);
            // The picker offers all cards minus those already in the deck: at slot 3 three cards
            // are placed, so it offers size minus 3.
            assertEquals(AppUtils.getCards().size() - slot, offered(popup).size());
            // Taking the first offered card fills the eight slots with distinct cards; a pick
            // finishes the popup, and the next click's settle removes it from the stack.
            offered(popup).get(0).performClick();
            assertTrue(popup.isFinishing());
        }
    }

    static List<Deck> storedDecks(LaboratoryActivity lab) {
        // Reads the database rather than the UI, so the asserts prove the deck was stored.
        DeckRepository repository = new DeckRepository(lab);
        repository.open();
        return repository.getAllDecks();
    }

    static void setTitle(LaboratoryActivity lab, String title) {
        click(lab, R.id.my_deck_title);
        // Tapping the title opens an AlertDialog, which is then the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static int savedDecks() {
        // Number of rows in the My decks list.
        return MyDecksFragment.getInstance().adapter.getItemCount();
    }

    /** Builds, titles and saves a deck through the create-deck tab. */
    static void buildAndSave(LaboratoryActivity lab, String title) {
        fillDeck(lab);
        setTitle(lab, title);
        click(lab, R.id.btn_saveDeck);
    }

    @Test
    public void pickedDeckIsSavedAndListed() {
        LaboratoryActivity lab = openLab(startMain());
        PopupCreateDeckCardClick popup = openSlot(lab, 0);
        offered(popup).get(0).performClick();
        // With one card placed the average equals that card's cost, shown after the elixir label
        // with ".0": a cost of 3 shows the label then "3.0".
        String picked = CreateDeckFragment.getCardIds().get(0);
        assertFalse(picked.equals("NONE"));
        assertEquals(lab.getString(R.string.elixir_cost) + " " + new Card(picked).cost + ".0",
                ((TextView) lab.findViewById(R.id.deck_elixir_cost)).getText().toString());

        popup = openSlot(lab, 1);
        // Slot 1 offers one card fewer, and its first card differs from the one already picked.
        assertEquals(AppUtils.getCards().size() - 1, offered(popup).size());
        offered(popup).get(0).performClick();
        assertFalse(CreateDeckFragment.getCardIds().get(1).equals(picked));
        for (int slot = 2; slot < 8; slot++) {
            offered(openSlot(lab, slot)).get(0).performClick();
        }
        setTitle(lab, "My first deck");
        EditText description = lab.findViewById(R.id.inputDescription);
        description.setText("Cycle fast");
        // Focus leaving the description, as when the user turns to My decks, hides the keyboard.
        InputMethodManager keyboard = (InputMethodManager) lab.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(description.requestFocus());
        keyboard.showSoftInput(description, 0);
        lab.tabLayout.getTabAt(1).select();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        lab.tabLayout.getTabAt(0).select();
        // Kept before saving because the save resets the slots to "NONE", as the last assert
        // shows.
        String cards = CreateDeckFragment.currentDeck.cards;
        click(lab, R.id.btn_saveDeck);

        assertEquals(1, savedDecks());
        List<Deck> decks = storedDecks(lab);
        assertEquals("My first deck", decks.get(0).title);
        assertEquals(cards, decks.get(0).cards);
        // The description typed before the tab switch is stored with the deck.
        assertEquals("Cycle fast", decks.get(0).getDecksDesc().description);
        assertTrue(CreateDeckFragment.getCardIds().contains("NONE"));
    }

    @Test
    public void saveRefusesWithoutEightCardsOrTitle() {
        LaboratoryActivity lab = openLab(startMain());
        // With empty slots the toast is the create_deck string; with eight cards but no title it
        // is forgot_title, and nothing is stored either time.
        click(lab, R.id.btn_saveDeck);
        assertToast(lab.getString(R.string.create_deck));
        fillDeck(lab);
        click(lab, R.id.btn_saveDeck);
        assertToast(lab.getString(R.string.forgot_title));
        assertEquals(0, savedDecks());
    }

    @Test
    public void thirdNewDeckWaitsForTheAdDelay() {
        LaboratoryActivity lab = openLab(startMain());
        // Two saves go through at once; the third opens PopupAdDelay.
        buildAndSave(lab, "One");
        buildAndSave(lab, "Two");
        fillDeck(lab);
        setTitle(lab, "Three");
        click(lab, R.id.btn_saveDeck);
        PopupAdDelay ad = next(lab, PopupAdDelay.class);
        // Closing the popup and letting 61 seconds pass still leaves two decks, so closing drops
        // that save.
        click(ad, R.id.btnClose);
        advance(Duration.ofSeconds(61));
        assertEquals(2, savedDecks());

        // Saving again reopens the delay; after 10 of its seconds the countdown shows 41 to 50,
        // and 51 more seconds save the deck and finish the popup.
        click(lab, R.id.btn_saveDeck);
        ad = next(lab, PopupAdDelay.class);
        advance(Duration.ofSeconds(10));
        String left = ((TextView) ad.findViewById(R.id.ad_time_left)).getText().toString();
        assertTrue(left, Integer.parseInt(left) <= 50 && Integer.parseInt(left) > 40);
        assertEquals(2, savedDecks());
        advance(Duration.ofSeconds(51));
        assertEquals(3, savedDecks());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void rewardedVideoSavesAtOnce() {
        LaboratoryActivity lab = openLab(startMain());
        buildAndSave(lab, "One");
        buildAndSave(lab, "Two");
        buildAndSave(lab, "Three");
        PopupAdDelay ad = next(lab, PopupAdDelay.class);
        // Watching the rewarded video saves at once, with no clock advance.
        click(ad, R.id.btnWatchAd);
        assertEquals(3, savedDecks());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void pickerSortsRemovesAndTitleArenaTypeAndClearWork() {
        LaboratoryActivity lab = openLab(startMain());
        PopupCreateDeckCardClick popup = openSlot(lab, 0);
        TextView sort = popup.findViewById(R.id.btn_sort);
        // The sort button starts on the arena label; one press switches it to the elixir label and
        // the picker still offers every card.
        assertEquals(lab.getString(R.string.sort_arena), sort.getText().toString());
        click(popup, R.id.btn_sort);
        assertEquals(lab.getString(R.string.sort_elixir), sort.getText().toString());
        assertEquals(AppUtils.getCards().size(), offered(popup).size());
        offered(popup).get(0).performClick();
        // After that press the first offered card costs 1.
        assertEquals(1, new Card(CreateDeckFragment.getCardIds().get(0)).cost);
        click(openSlot(lab, 0), R.id.btn_sort);
        // A second press, in a fresh picker, stores sort mode 2 in Prefs.
        assertEquals(2, Prefs.getSortMode());
        // The remove button sets the slot back to "NONE".
        click(openSlot(lab, 0), R.id.btnRemoveCard);
        assertEquals("NONE", CreateDeckFragment.getCardIds().get(0));

        setTitle(lab, "Kept");
        // An empty title is ignored: the deck and the title view keep "Kept".
        setTitle(lab, "");
        assertEquals("Kept", CreateDeckFragment.currentDeck.title);
        assertEquals("Kept", ((TextView) lab.findViewById(R.id.my_deck_title)).getText().toString());

        // Tapping the arena image gives the arrow buttons; one step right reads CHALLENGE with its
        // usage text, one step left reads LEGENDARY_ARENA.
        click(lab, R.id.image_arena);
        click(lab, R.id.btn_arena_right);
        assertEquals(Deck.Arena.CHALLENGE, CreateDeckFragment.currentDeck.getArena());
        assertEquals(lab.getString(R.string.txt_deck_usage, "Challenge"), ((TextView) lab.findViewById(R.id.txt_deck_usage)).getText().toString());
        click(lab, R.id.btn_arena_left);
        assertEquals(Deck.Arena.LEGENDARY_ARENA, CreateDeckFragment.currentDeck.getArena());

        Spinner type = lab.findViewById(R.id.spinnerSelectType);
        // Position 5 of the type spinner is RANDOM; settle lets the selection listener run, which
        // shows the random button.
        type.setSelection(5);
        settle();
        assertEquals(Deck.DeckType.RANDOM, CreateDeckFragment.currentDeck.type);
        assertTrue(shown(lab, R.id.btn_randDeck));
        // In random mode, tapping an empty slot fills it with a card.
        click(lab, R.id.card3);
        String random = CreateDeckFragment.getCardIds().get(2);
        assertFalse(random.equals("NONE"));
        click(lab, R.id.btn_randDeck);
        // The random button fills all eight slots with distinct cards, and twenty random taps on
        // slot 1 keep all eight distinct.
        assertEquals(8, new HashSet<>(CreateDeckFragment.getCardIds()).size());
        assertFalse(CreateDeckFragment.getCardIds().contains("NONE"));
        for (int i = 0; i < 20; i++) {
            click(lab, R.id.card1);
            assertEquals(8, new HashSet<>(CreateDeckFragment.getCardIds()).size());
        }

        // Clear sets all eight ids to "NONE" and the title view back to the default title string.
        click(lab, R.id.btn_clearDeck);
        assertEquals(Collections.nCopies(8, "NONE"), CreateDeckFragment.getCardIds());
        assertEquals(lab.getString(R.string.title), ((TextView) lab.findViewById(R.id.my_deck_title)).getText().toString());
    }

    @Test
    public void deckAndCardRules() {
        startMain();
        Deck deck = new Deck();
        deck.cards = "KNIGHT NONE DRAGON FIREBALL";
        // NONE slots are left out of the average, and a lower-case id reads like upper case:
        // knight alone averages 3.0.
        assertEquals(3.7, deck.getAverageElixirCost(), 0);
        deck.cards = "knight";
        assertEquals(3.0, deck.getAverageElixirCost(), 0);
        // Arena index 12 gives CHALLENGE, -1 gives LEGENDARY_ARENA and 3 gives BARB_BOWL.
        deck.setArenaIndex(12);
        assertEquals(Deck.Arena.CHALLENGE, deck.getArena());
        deck.setArenaIndex(-1);
        assertEquals(Deck.Arena.LEGENDARY_ARENA, deck.getArena());
        deck.setArenaIndex(3);
        assertEquals(Deck.Arena.BARB_BOWL, deck.getArena());

        // getType upper-cases the name, while NONE and null both give an empty type.
        assertEquals("KNIGHT", new Card("Knight").getType());
        assertEquals("", new Card("NONE").getType());
        assertEquals("", new Card((String) null).getType());
        assertEquals(R.drawable.knight, new Card("KNIGHT").getImageId(MainActivity.getAppContext()));
        // Card(0) has the type of the first card in AppUtils' list.
        assertEquals(new Card(0).getType(), AppUtils.getCards().get(0).getType());

        Card cheap = new Card("SKELETONS"), legendary = new Card("HEALER"), early = new Card("GIANT");
        // Mode 0 orders GIANT before SKELETONS, mode 1 orders SKELETONS before GIANT, and mode 2
        // orders HEALER after GIANT.
        assertTrue(new Card.CardComparator(0).compare(early, cheap) < 0);
        assertTrue(new Card.CardComparator(1).compare(cheap, early) < 0);
        assertTrue(new Card.CardComparator(2).compare(legendary, early) > 0);
        List<Card> sorted = new ArrayList<>(AppUtils.getCards());
        // Sorting the whole list with mode 0 leaves its first card first.
        sorted.sort(new Card.CardComparator(0));
        assertEquals(AppUtils.getCards().get(0).getType(), sorted.get(0).getType());
    }
}
