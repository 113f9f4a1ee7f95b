/*
 * Robolectric tests for the Laboratory's My decks tab. They cover the list and its empty message,
 * the title search, every advanced filter and its reset, the row actions remove with undo, info,
 * edit and share, and concurrent opening of the local deck store. openMyDecks writes decks through
 * DeckRepository before opening the Lab, so the tab shows them from the start. titles reads every
 * title through the list's adapter, and row and clickRow act on visible rows. The card-filter
 * popup writes into the static MyDecksFragment.includedCards list, which the tests read and edit
 * directly. Shared decks are read back from the server with lobbyDecks.
 */
package eu.ralnerel.ultimateclashroyaledecks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.activities.LaboratoryActivity;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckApi;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckRepository;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.CreateDeckFragment;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.MyDecksFragment;
import eu.ralnerel.ultimateclashroyaledecks.decks.DeckAdapter;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.model.User;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAdDelay;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAdvancedSearchCards;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupDeckInfo;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupShareDeck;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The Laboratory's My decks tab: list, search, filters and row actions. */
public class MyDecksTest extends AppTestBase {
    /**
     * Both fixtures hold eight card names and share KNIGHT, ARCHER, DRAGON and FIREBALL. Only
     * HEAVY_CARDS holds GOLEM, which lets the include and exclude filters tell them apart. A row
     * built from AGGRO_CARDS shows an elixir cost of 2.9.
     */
    static final String AGGRO_CARDS = "KNIGHT ARCHER GOBLINS SKELETONS CANNON ARROWS FIREBALL DRAGON";
    static final String HEAVY_CARDS = "GIANT WIZARD GOLEM HEALER DRAGON FIREBALL KNIGHT ARCHER";

    static Deck deck(String title, Deck.DeckType type, Deck.Arena arena, String cards) {
        Deck deck = new Deck();
        deck.title = title;
        deck.type = type;
        deck.arena = arena;
        deck.cards = cards;
        // The description is derived from the title, so "Tank" carries "Tank notes", which the
        // info and edit tests check.
        deck.getDecksDesc().description = title + " notes";
        return deck;
    }

    /** Saves decks on the phone, then opens the Laboratory on its My decks tab. */
    static LaboratoryActivity openMyDecks(MainActivity main, Deck... decks) {
        // The repository is opened before any insert. The decks are stored before the Lab starts,
        // so the fragment loads them when it is created.
        DeckRepository repository = new DeckRepository(main);
        repository.open();
        for (Deck deck : decks) {
            repository.insertDeck(deck);
        }
        LaboratoryActivity lab = LabTest.openLab(main);
        // Tab index 1 is My decks. The 100 ms advance lets the tab switch and the list load before
        // the caller reads it.
        lab.tabLayout.getTabAt(1).select();
        advance(Duration.ofMillis(100));
        return lab;
    }

    static List<String> titles() {
        List<String> titles = new ArrayList<>();
        DeckAdapter adapter = MyDecksFragment.getInstance().adapter;
        ListView list = MyDecksFragment.getInstance().getActivity().findViewById(R.id.myDecksList);
        // Builds a fresh view for every position through the list's adapter instead of reading
        // on-screen children. Rows that are scrolled out of view still count, and the order is the
        // adapter's current order.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.deckTitle)).getText().toString());
        }
        return titles;
    }

    /** The row view the list shows at a position. */
    static View row(LaboratoryActivity lab, int position) {
        advance(Duration.ofMillis(100));
        ListView list = lab.findViewById(R.id.myDecksList);
        // getChildAt counts only the rows on screen, so the first visible position is subtracted.
        // The requested row must therefore be visible.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void listShowsSavedDecksOrEmptyMessage() {
        MainActivity main = startMain();
        Prefs.setUsername("Maker");
        LaboratoryActivity lab = openMyDecks(main);
        assertTrue(shown(lab, R.id.mydecks_empty));
        lab.finish();
        settle();

        lab = openMyDecks(main, deck("Rush", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, AGGRO_CARDS));
        assertFalse(shown(lab, R.id.mydecks_empty));
        View row = row(lab, 0);
        assertEquals("Rush", ((TextView) row.findViewById(R.id.deckTitle)).getText().toString());
        assertEquals(lab.getString(R.string.deck_author) + " Maker", ((TextView) row.findViewById(R.id.deckAuthor)).getText().toString());
        assertEquals(lab.getString(R.string.elixir_cost) + " 2.9", ((TextView) row.findViewById(R.id.deck_elixir_cost)).getText().toString());
    }

    static void clickRow(LaboratoryActivity lab, int position, int id) {
        assertTrue(row(lab, position).findViewById(id).performClick());
        settle();
    }

    /** Taps the card with the given drawable in a card popup's list. */
    static void tapCard(ViewGroup rows, int drawable) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Each child of a row is expected to be an ImageView, and it matches on the
                // drawable resource the image was created from, not on its position.
                if (org.robolectric.Shadows.shadowOf(((android.widget.ImageView) row.getChildAt(j)).getDrawable()).getCreatedFromResId() == drawable) {
                    row.getChildAt(j).performClick();
                    settle();
                    return;
                }
            }
        }
        // Reached only when neither row holds the card, for example when it is already in the
        // other list.
        throw new AssertionError("card not offered");
    }

    static String text(LaboratoryActivity lab, int id) {
        return ((TextView) lab.findViewById(id)).getText().toString();
    }

    @Test
    public void titleSearchFiltersAsYouTypeAndClears() {
        LaboratoryActivity lab = openMyDecks(startMain(), deck("Rush", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, AGGRO_CARDS),
                deck("Tank", Deck.DeckType.CONTROL, Deck.Arena.ROYAL_ARENA, HEAVY_CARDS));
        ((EditText) lab.findViewById(R.id.search_input)).setText("RU");
        settle();
        assertEquals(Collections.singletonList("Rush"), titles());
        assertTrue(shown(lab, R.id.btnClearSearch));
        click(lab, R.id.btnClearSearch);
        assertEquals(Arrays.asList("Rush", "Tank"), titles());
        assertFalse(shown(lab, R.id.btnClearSearch));
    }

    @Test
    public void everyFilterKindNarrowsTheListAndResetRelabels() {
        MainActivity main = startMain();
        LaboratoryActivity lab = openMyDecks(main, deck("Rush", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, AGGRO_CARDS),
                deck("Tank", Deck.DeckType.CONTROL, Deck.Arena.ROYAL_ARENA, HEAVY_CARDS),
                deck("Rush two", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, HEAVY_CARDS.replace("GOLEM", "GOBLINS")));
        // The Lobby's card popup was opened earlier; this one still edits the Lab's lists.
        PopupAdvancedSearchCards.leaveDeckBuilder();
        click(lab, R.id.adv_search);
        assertTrue(shown(lab, R.id.advancedLayout));

        click(lab, R.id.btnFilterIncluded);
        PopupAdvancedSearchCards popup = next(lab, PopupAdvancedSearchCards.class);
        assertTrue(shown(popup, R.id.twIncluded));
        // Tapping dragon in rowsToAdd moves it into rowsFiltered, and tapping it there takes it
        // out again, leaving the included list empty.
        tapCard(popup.findViewById(R.id.rowsToAdd), R.drawable.dragon);
        tapCard(popup.findViewById(R.id.rowsFiltered), R.drawable.dragon);
        assertEquals(Collections.emptyList(), MyDecksFragment.includedCards);
        click(popup, R.id.btn_sort);
        assertEquals(popup.getString(R.string.sort_elixir), ((TextView) popup.findViewById(R.id.btn_sort)).getText().toString());
        // These eight taps fill the included list. A ninth card, golem, is refused with the
        // eight-card toast and the size stays 8.
        for (String card : new String[]{"knight", "archer", "giant", "wizard", "dragon", "goblins", "skeletons", "cannon"}) {
            tapCard(popup.findViewById(R.id.rowsToAdd), lab.getResources().getIdentifier(card, "drawable", lab.getPackageName()));
        }
        tapCard(popup.findViewById(R.id.rowsToAdd), R.drawable.golem);
        assertToast(lab.getString(R.string.error_deck_8cards));
        assertEquals(8, MyDecksFragment.includedCards.size());
        // Swaps the eight cards for a single FIREBALL through the static list. With GOLEM excluded
        // next, "Tank" drops out while both Rush decks stay, because "Rush two" has GOBLINS in
        // place of GOLEM.
        MyDecksFragment.includedCards.clear();
        MyDecksFragment.includedCards.add("FIREBALL");
        click(popup, R.id.btnClose);
        click(lab, R.id.btnFilterExcluded);
        popup = next(lab, PopupAdvancedSearchCards.class);
        tapCard(popup.findViewById(R.id.rowsToAdd), R.drawable.golem);
        click(popup, R.id.btnClose);
        assertEquals("(1)", text(lab, R.id.viewAmountIncluded));
        assertEquals("(1)", text(lab, R.id.viewAmountExcluded));
        click(lab, R.id.btnSearchFilters);
        assertEquals(Arrays.asList("Rush", "Rush two"), titles());
        assertFalse(shown(lab, R.id.advancedLayout));

        click(lab, R.id.adv_search);
        // Switching the date order to first reverses the result, so the search at 444 returns
        // "Rush two" before "Rush".
        click(lab, R.id.btnFilterDate);
        assertEquals(lab.getString(R.string.as_first), text(lab, R.id.btnFilterDate));
        // Five taps cycle the type to aggro. One tap on arena1 gives Legendary Arena, and four
        // steps on arena2 reach Bone Pit, which both Rush decks match.
        for (int i = 0; i < 5; i++) {
            click(lab, R.id.btnFilterType);
        }
        assertEquals(lab.getString(R.string.type_aggro), text(lab, R.id.btnFilterType));
        click(lab, R.id.btnFilterArena1);
        assertEquals("Legendary Arena", text(lab, R.id.txtArena));
        for (int i = 0; i < 4; i++) {
            click(lab, R.id.btnFilterArena2);
        }
        assertEquals("Bone Pit", text(lab, R.id.txtArena));
        click(lab, R.id.btnSearchFilters);
        assertEquals(Arrays.asList("Rush two", "Rush"), titles());

        // The maximum shown in view16 goes from 10 to 3 after seven taps, one step per tap. The
        // minimum in view14 stays at 0 after a tap on cost1. With an upper limit of 3, only "Rush"
        // at 2.9 is left.
        for (int i = 0; i < 7; i++) {
            click(lab, R.id.btnFilterCost3);
        }
        assertEquals("3", text(lab, R.id.view16));
        click(lab, R.id.btnFilterCost1);
        assertEquals("0", text(lab, R.id.view14));
        click(lab, R.id.btnSearchFilters);
        assertEquals(Collections.singletonList("Rush"), titles());
        // Four taps raise the minimum from 0 to 4, and the maximum follows up to 4, so the minimum
        // never ends above the maximum.
        for (int i = 0; i < 4; i++) {
            click(lab, R.id.btnFilterCost2);
        }
        assertEquals("4", text(lab, R.id.view14));
        assertEquals("4", text(lab, R.id.view16));

        // Reset restores every label, the 0 to 10 cost range and the (0) counts. The next search
        // returns all three decks in insertion order.
        click(lab, R.id.btnResetFilters);
        assertEquals(lab.getString(R.string.as_last), text(lab, R.id.btnFilterDate));
        assertEquals(lab.getString(R.string.as_type_any), text(lab, R.id.btnFilterType));
        assertEquals(lab.getString(R.string.as_type_any), text(lab, R.id.txtArena));
        assertEquals("0", text(lab, R.id.view14));
        assertEquals("10", text(lab, R.id.view16));
        assertEquals("(0)", text(lab, R.id.viewAmountIncluded));
        click(lab, R.id.btnSearchFilters);
        assertEquals(Arrays.asList("Rush", "Tank", "Rush two"), titles());
    }

    @Test
    public void removedDeckComesBackWithUndo() {
        LaboratoryActivity lab = openMyDecks(startMain(), deck("Rush", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, AGGRO_CARDS),
                deck("Tank", Deck.DeckType.CONTROL, Deck.Arena.ROYAL_ARENA, HEAVY_CARDS));
        // Removing row 0 shows the undo bar. Undo puts "Rush" back at the end of the list, not at
        // its old position, and hides the bar.
        clickRow(lab, 0, R.id.btnRemoveDeck);
        assertEquals(Collections.singletonList("Tank"), titles());
        assertEquals(lab.getString(R.string.undobar_deleted), text(lab, R.id.undobar_message));
        click(lab, R.id.btnUndoDelete);
        assertEquals(Arrays.asList("Tank", "Rush"), titles());
        assertFalse(shown(lab, R.id.undobar));
    }

    @Test
    public void infoShowsTheOwnDeck() {
        MainActivity main = startMain();
        Prefs.setUsername("Maker");
        LaboratoryActivity lab = openMyDecks(main, deck("Tank", Deck.DeckType.CONTROL, Deck.Arena.ROYAL_ARENA, HEAVY_CARDS));
        clickRow(lab, 0, R.id.btnInfoDeck);
        PopupDeckInfo info = next(lab, PopupDeckInfo.class);
        assertEquals(lab.getString(R.string.deck_author) + " Maker", ((TextView) info.findViewById(R.id.deckAuthor)).getText().toString());
        assertEquals(lab.getString(R.string.type) + ": " + lab.getString(R.string.type_control), ((TextView) info.findViewById(R.id.deckType)).getText().toString());
        assertEquals(lab.getString(R.string.txt_deck_usage, "Royal Arena"), ((TextView) info.findViewById(R.id.txt_deck_usage)).getText().toString());
        assertEquals("Tank notes", ((TextView) info.findViewById(R.id.deckDescription)).getText().toString());
        // The date line must end in a date and time in the form 2000-01-31 12:00.
        assertTrue(((TextView) info.findViewById(R.id.deckDate)).getText().toString().matches(".* \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void editedDeckIsUpdatedNotAdded() {
        LaboratoryActivity lab = openMyDecks(startMain(), deck("Rush", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, AGGRO_CARDS),
                deck("Tank", Deck.DeckType.CONTROL, Deck.Arena.ROYAL_ARENA, HEAVY_CARDS));
        // Edits row 1 in the create fragment. Saving with a new title keeps two decks, with the
        // renamed one still at position 1 and its description unchanged, so the save updated the
        // deck in place.
        clickRow(lab, 1, R.id.btnEditDeck);
        assertTrue(shown(lab, R.id.fragment_create));
        assertEquals("Tank", text(lab, R.id.my_deck_title));
        assertEquals(HEAVY_CARDS, CreateDeckFragment.currentDeck.cards);
        assertEquals("Tank notes", text(lab, R.id.inputDescription));
        assertEquals(Deck.DeckType.CONTROL, CreateDeckFragment.currentDeck.type);
        LabTest.setTitle(lab, "Tank v2");
        click(lab, R.id.btn_saveDeck);
        assertEquals(Arrays.asList("Rush", "Tank v2"), titles());
        assertEquals("Tank notes", LabTest.storedDecks(lab).get(1).getDecksDesc().description);
    }

    /** Shares row 0 to the lobby; the stand-in video ends the ad delay at once. */
    static void shareToLobby(LaboratoryActivity lab) {
        // Follows the lobby path: share popup, lobby button, ad-delay popup, watch-ad button.
        clickRow(lab, 0, R.id.btnShareDeck);
        PopupShareDeck share = next(lab, PopupShareDeck.class);
        click(share, R.id.btnToLobby);
        click(next(share, PopupAdDelay.class), R.id.btnWatchAd);
    }

    @Test
    public void twoRepositoriesOpenANewDeckFileAtOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ExecutorService threads = Executors.newFixedThreadPool(2);
        // Runs 20 rounds. Each round deletes the file so that both repositories meet a new one,
        // and the latch releases both open calls together. get rethrows any failure from either
        // thread, and both must then read an empty deck list.
        for (int i = 0; i < 20; i++) {
            context.deleteDatabase("local_decks.db");
            DeckRepository first = new DeckRepository(context);
            DeckRepository second = new DeckRepository(context);
            CountDownLatch go = new CountDownLatch(1);
            Future<?> one = threads.submit(() -> { go.await(); first.open(); return null; });
            Future<?> two = threads.submit(() -> { go.await(); second.open(); return null; });
            go.countDown();
            one.get();
            two.get();
            assertTrue(first.getAllDecks().isEmpty() && second.getAllDecks().isEmpty());
            // The helpers are closed each round so that the next deleteDatabase acts on a file
            // nobody holds open.
            first.dbHelper.close();
            second.dbHelper.close();
        }
        threads.shutdown();
    }

    static List<Deck> lobbyDecks() {
        // Reads the lobby decks from the server through the same request path that the app uses.
        // The tests take element 0 as the deck they just shared.
        return DeckApi.parseDecks(DeckRequestTaskTest.request(DeckRequestTask.RequestType.DECK_FILTER, null, null, "0", "100", "1", "0"));
    }

    @Test
    public void sharingSignedOutPostsAGuestDeckThenWaits() {
        LaboratoryActivity lab = openMyDecks(startMain(), deck("Shared rush", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, AGGRO_CARDS));
        clickRow(lab, 0, R.id.btnShareDeck);
        PopupShareDeck share = next(lab, PopupShareDeck.class);
        // Sharing to friends only shows a not-available toast.
        click(share, R.id.btnToFriends);
        assertToast(lab.getString(R.string.share_friends_na));
        shareToLobby(lab);
        assertToast(lab.getString(R.string.deck_public));
        Deck shared = lobbyDecks().get(0);
        assertEquals("Shared rush", shared.title);
        // A signed-out share is stored with author id 0.
        assertEquals(0, shared.authorId);

        // A second lobby share right after the first is refused with the wait toast.
        clickRow(lab, 0, R.id.btnShareDeck);
        click(next(lab, PopupShareDeck.class), R.id.btnToLobby);
        assertToast(lab.getString(R.string.share_wait));
    }

    @Test
    public void sharingSignedInPostsTheUsersId() {
        MainActivity main = startMain();
        User user = new User("google-sharer");
        user.username = "Sharer";
        // Saves the user on the server first to learn its id, which the shared deck must carry as
        // its author.
        int userId = eu.ralnerel.ultimateclashroyaledecks.data.UserApi.parseUser(DeckRequestTaskTest.request(DeckRequestTask.RequestType.USER_SAVE, null, user)).id;
        Prefs.setGoogleUserId("google-sharer");
        Prefs.setUsername("Sharer");
        LaboratoryActivity lab = openMyDecks(main, deck("Signed deck", Deck.DeckType.HYBRID, Deck.Arena.FROZEN_PEAK, HEAVY_CARDS));
        shareToLobby(lab);
        assertToast(lab.getString(R.string.deck_public));
        assertEquals(userId, lobbyDecks().get(0).authorId);
    }

    @Test
    public void applyFiltersRules() {
        openMyDecks(startMain());
        DeckAdapter adapter = MyDecksFragment.getInstance().adapter;
        Deck rush = deck("Rush", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, AGGRO_CARDS);
        Deck tank = deck("Big Tank", Deck.DeckType.CONTROL, Deck.Arena.ROYAL_ARENA, HEAVY_CARDS);
        List<Deck> all = Arrays.asList(rush, tank);
        List<String> none = Collections.emptyList();

        // setDecks runs before every applyFilters call, so each case starts from both decks. The
        // arguments are title text, included cards, excluded cards, the date-order flag, a type
        // value, an arena ordinal (or -1) and the minimum and maximum cost.
        adapter.setDecks(all);
        adapter.applyFilters("tAnK", none, none, true, -1, -1, 0, 10);
        assertEquals(Collections.singletonList("Big Tank"), titles());
        adapter.setDecks(all);
        // A deck must hold every included card: only Tank has both KNIGHT and GOLEM. The lowercase
        // "knight" matches nothing, so card names are compared by exact case, unlike titles.
        adapter.applyFilters("", Arrays.asList("KNIGHT", "GOLEM"), none, true, -1, -1, 0, 10);
        assertEquals(Collections.singletonList("Big Tank"), titles());
        adapter.setDecks(all);
        adapter.applyFilters("", Collections.singletonList("knight"), none, true, -1, -1, 0, 10);
        assertEquals(none, titles());
        adapter.setDecks(all);
        adapter.applyFilters("", none, Collections.singletonList("GOLEM"), true, 4, -1, 0, 10);
        assertEquals(Collections.singletonList("Rush"), titles());
        adapter.setDecks(all);
        adapter.applyFilters("", none, none, true, 3, Deck.Arena.BONE_PIT.ordinal(), 0, 10);
        assertEquals(none, titles());
        adapter.setDecks(all);
        // With the flag false the order is reversed. The range 2 to 5 keeps both decks, so Tank's
        // average lies between 2 and 5.
        adapter.applyFilters("", none, none, false, -1, -1, 2, 5);
        assertEquals(Arrays.asList("Big Tank", "Rush"), titles());
        adapter.setDecks(all);
        // 3 to 4 drops Rush at 2.9, and 2 to 4 keeps only Rush, so Tank's average lies above 4.
        adapter.applyFilters("", none, none, true, -1, -1, 3, 4);
        assertEquals(none, titles());
        adapter.setDecks(all);
        adapter.applyFilters("", none, none, true, -1, -1, 4, 4);
        assertEquals(none, titles());
        adapter.setDecks(all);
        adapter.applyFilters("", none, none, true, -1, -1, 2, 4);
        assertEquals(Collections.singletonList("Rush"), titles());
    }
}
