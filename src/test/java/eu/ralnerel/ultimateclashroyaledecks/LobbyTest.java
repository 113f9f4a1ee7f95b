/*
 * Drives LobbyActivity against DeckServer, seeded through DeckRequestTaskTest.request: share saves
 * decks and signUp saves users before the lobby opens. openLobby goes from MainActivity's lobby
 * button to the activity and waits for the list's adapter. The asserts then read the decks of the
 * static deckAdapter and the bound rows of the ListView. The tests cover paging as the last row
 * binds, text and advanced filters with reset, pull-to-refresh order, crowns, copying a deck into
 * the Laboratory, the trending icon, the info popup, the interstitial ad, and the adapter's
 * searchDecks rules called directly.
 */
package eu.ralnerel.ultimateclashroyaledecks;

import static eu.ralnerel.ultimateclashroyaledecks.DeckRequestTaskTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask.RequestType;
import eu.ralnerel.ultimateclashroyaledecks.activities.LobbyActivity;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckRepository;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.data.UserApi;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.MyDecksFragment;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.LobbyDeckAdapter;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.model.User;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupAdvancedSearchCards;
import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupDeckInfo;

import com.google.gson.Gson;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Lobby: public decks from the server stand-in and their row actions. */
public class LobbyTest extends AppTestBase {

    /**
     * Builds the deck with MyDecksTest.deck, sets the author id and returns the server's saved
     * copy with its id; decks shared with author 0 show the guest author in their row.
     */
    static Deck share(String title, Deck.DeckType type, Deck.Arena arena, String cards, int authorId) {
        Deck deck = MyDecksTest.deck(title, type, arena, cards);
        deck.authorId = authorId;
        return new Gson().fromJson(request(RequestType.DECK_SAVE, deck, null), Deck.class);
    }

    static int signUp(String googleId, String name) {
        User user = new User(googleId);
        user.username = name;
        // Returns the new user's server id, which share can pass as authorId.
        return UserApi.parseUser(request(RequestType.USER_SAVE, null, user)).id;
    }

    static LobbyActivity openLobby(MainActivity main) {
        click(main, R.id.btn_lobby);
        LobbyActivity lobby = next(main, LobbyActivity.class);
        // Waits for the first load, then runs 100 ms of main looper time so delayed posts reach
        // the list.
        waitFor(() -> adapter(lobby) != null);
        advance(Duration.ofMillis(100));
        return lobby;
    }

    static LobbyDeckAdapter adapter(LobbyActivity lobby) {
        ListView list = lobby.findViewById(R.id.myDecksList);
        // A set list adapter marks the lobby as loaded; the decks come from the static deckAdapter
        // field, read by reflection.
        return list.getAdapter() == null ? null : (LobbyDeckAdapter) org.robolectric.util.ReflectionHelpers.getStaticField(LobbyActivity.class, "deckAdapter");
    }

    static List<String> titles(LobbyActivity lobby) {
        List<String> titles = new ArrayList<>();
        for (Deck deck : adapter(lobby).decks) {
            titles.add(deck.title);
        }
        return titles;
    }

    static View row(LobbyActivity lobby, int position) {
        ListView list = lobby.findViewById(R.id.myDecksList);
        // Selecting the position scrolls it into view so its row is bound; getChildAt takes an
        // index from the first visible row, so position 9 with row 4 first visible is child 5.
        list.setSelection(position);
        advance(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void search(LobbyActivity lobby) {
        ((EditText) lobby.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    @Test
    public void firstPageThenNextPageWhenLastRowBinds() {
        MainActivity main = startMain();
        LobbyActivity empty = openLobby(main);
        // With no shared decks the empty view shows; the lobby is finished so the next open starts
        // a new one.
        assertTrue(shown(empty, R.id.mydecks_empty));
        empty.finish();
        settle();

        // Twelve decks are more than one load: the first shows at least ten, and binding row 9
        // brings the rest.
        for (int i = 1; i <= 12; i++) {
            share("Deck " + i, Deck.DeckType.OFFENSIVE, Deck.Arena.CHALLENGE, MyDecksTest.AGGRO_CARDS, 0);
        }
        LobbyActivity lobby = openLobby(main);
        assertFalse(shown(lobby, R.id.mydecks_empty));
        assertEquals("Deck 1", titles(lobby).get(0));
        assertTrue(titles(lobby).size() >= 10);
        row(lobby, 9);
        waitFor(() -> titles(lobby).size() == 12);
        assertEquals("Deck 12", titles(lobby).get(11));
        // Binding the last row moves offset to 10 and the list stays at twelve.
        row(lobby, 11);
        waitFor(() -> LobbyActivity.offset == 10);
        assertEquals(12, titles(lobby).size());
    }

    @Test
    public void searchFiltersAndResetWork() {
        MainActivity main = startMain();
        share("Rush", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, MyDecksTest.AGGRO_CARDS, 0);
        share("Tank", Deck.DeckType.CONTROL, Deck.Arena.ROYAL_ARENA, MyDecksTest.HEAVY_CARDS, 0);
        share("Rush heavy", Deck.DeckType.AGGRO, Deck.Arena.ROYAL_ARENA, MyDecksTest.HEAVY_CARDS, 0);
        LobbyActivity lobby = openLobby(main);
        ((EditText) lobby.findViewById(R.id.search_input)).setText("rush");
        search(lobby);
        // The text "rush" matches both titles holding Rush, whatever their case.
        waitFor(() -> titles(lobby).equals(Arrays.asList("Rush", "Rush heavy")));

        click(lobby, R.id.adv_search);
        click(lobby, R.id.btnFilterExcluded);
        PopupAdvancedSearchCards popup = next(lobby, PopupAdvancedSearchCards.class);
        // Excluding golem in the popup shows "(1)" beside the button and fills LobbyActivity's
        // list, not MyDecksFragment's.
        MyDecksTest.tapCard(popup.findViewById(R.id.rowsToAdd), R.drawable.golem);
        click(popup, R.id.btnClose);
        assertEquals("(1)", ((TextView) lobby.findViewById(R.id.viewAmountExcluded)).getText().toString());
        assertTrue(MyDecksFragment.excludedCards.isEmpty());
        click(lobby, R.id.btnFilterLikes);
        assertEquals(lobby.getString(R.string.as_likes_no), ((TextView) lobby.findViewById(R.id.btnFilterLikes)).getText().toString());
        click(lobby, R.id.btnSearchFilters);
        // With the text still "rush" and likes toggled, the filtered search leaves only Rush.
        waitFor(() -> titles(lobby).equals(Collections.singletonList("Rush")));

        // Exclusions cleared, each arena, cost and type button is cycled a set number of times,
        // and the search again leaves only Rush.
        LobbyActivity.excludedCards.clear();
        click(lobby, R.id.btnFilterArena2);
        click(lobby, R.id.btnFilterArena2);
        click(lobby, R.id.btnFilterArena2);
        click(lobby, R.id.btnFilterCost2);
        click(lobby, R.id.btnFilterCost2);
        click(lobby, R.id.btnFilterCost2);
        click(lobby, R.id.btnFilterCost3);
        click(lobby, R.id.btnFilterCost3);
        click(lobby, R.id.btnFilterCost3);
        click(lobby, R.id.btnFilterCost3);
        click(lobby, R.id.btnFilterCost3);
        for (int i = 0; i < 5; i++) {
            click(lobby, R.id.btnFilterType);
        }
        click(lobby, R.id.btnSearchFilters);
        waitFor(() -> titles(lobby).equals(Collections.singletonList("Rush")));

        // Reset puts the likes, type and arena labels back to their defaults and view14 and view16
        // back to 0 and 10.
        click(lobby, R.id.btnResetFilters);
        assertEquals(lobby.getString(R.string.as_likes_yes), ((TextView) lobby.findViewById(R.id.btnFilterLikes)).getText().toString());
        assertEquals(lobby.getString(R.string.as_type_any), ((TextView) lobby.findViewById(R.id.btnFilterType)).getText().toString());
        assertEquals(lobby.getString(R.string.as_type_any), ((TextView) lobby.findViewById(R.id.txtArena)).getText().toString());
        assertEquals("0", ((TextView) lobby.findViewById(R.id.view14)).getText().toString());
        assertEquals("10", ((TextView) lobby.findViewById(R.id.view16)).getText().toString());
        ((EditText) lobby.findViewById(R.id.search_input)).setText("");
        click(lobby, R.id.btnSearchFilters);
        // With the text emptied too, all three decks return.
        waitFor(() -> titles(lobby).size() == 3);
    }

    @Test
    public void pullDownRefreshesInTheOrderTheDateButtonShows() {
        MainActivity main = startMain();
        share("Old", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, MyDecksTest.AGGRO_CARDS, 0);
        LobbyActivity lobby = openLobby(main);
        // New is shared after the lobby loaded, so only a refresh brings it in.
        share("New", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, MyDecksTest.AGGRO_CARDS, 0);
        assertEquals(lobby.getString(R.string.as_last), ((TextView) lobby.findViewById(R.id.btnFilterDate)).getText().toString());
        // Under as_last a pull lists Old before New; after one press the button shows as_first and
        // a pull lists New first.
        pullDown(lobby);
        waitFor(() -> titles(lobby).equals(Arrays.asList("Old", "New")));
        click(lobby, R.id.btnFilterDate);
        assertEquals(lobby.getString(R.string.as_first), ((TextView) lobby.findViewById(R.id.btnFilterDate)).getText().toString());
        pullDown(lobby);
        waitFor(() -> titles(lobby).equals(Arrays.asList("New", "Old")));
    }

    static void pullDown(LobbyActivity lobby) {
        // A downward drag from y 20 to 250 on the swipe container triggers its refresh.
        drag(lobby.findViewById(R.id.swipe_container), 100, 20, 100, 250);
    }

    /** The crown count the first row shows, such as "1x". */
    static String crowns(LobbyActivity lobby) {
        return ((TextView) row(lobby, 0).findViewById(R.id.deckCrownsAmount)).getText().toString();
    }

    @Test
    public void crownsNeedSignInAndToggle() {
        MainActivity main = startMain();
        Deck crowned = share("Crowned", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, MyDecksTest.AGGRO_CARDS, 0);
        LobbyActivity lobby = openLobby(main);
        // Rows bind after the load, so the crown area must show before it is read.
        waitFor(() -> shown(lobby, R.id.crownArea));
        assertEquals("0x", crowns(lobby));
        // Before any sign-in is stored in Prefs, the tap only shows the login_needed toast.
        row(lobby, 0).findViewById(R.id.crownArea).performClick();
        assertToast(lobby.getString(R.string.login_needed));
        lobby.finish();
        settle();

        // Signed in on the phone with an account the server doesn't know: the tap gives no crown.
        Prefs.setGoogleUserId("google-crown");
        Prefs.setUsername("Crowner");
        LobbyActivity unknown = openLobby(main);
        waitFor(() -> shown(unknown, R.id.crownArea));
        row(unknown, 0).findViewById(R.id.crownArea).performClick();
        // finishRequests lets the crown request end before the count is read, so 0x is the settled
        // answer.
        finishRequests();
        settle();
        assertEquals("0x", crowns(unknown));
        unknown.finish();
        settle();

        // Once the server knows this Google id, taps toggle the crown: 1x with the crown drawable,
        // then 0x, then 1x again.
        signUp("google-crown", "Crowner");
        LobbyActivity signedIn = openLobby(main);
        waitFor(() -> shown(signedIn, R.id.crownArea));
        row(signedIn, 0).findViewById(R.id.crownArea).performClick();
        waitFor(() -> "1x".equals(crowns(signedIn)));
        ImageView crown = row(signedIn, 0).findViewById(R.id.deckCrown);
        assertEquals(R.drawable.crown, shadowOf(crown.getDrawable()).getCreatedFromResId());
        row(signedIn, 0).findViewById(R.id.crownArea).performClick();
        waitFor(() -> "0x".equals(crowns(signedIn)));

        row(signedIn, 0).findViewById(R.id.crownArea).performClick();
        waitFor(() -> "1x".equals(crowns(signedIn)));

        // A deck its owner has deleted since the list loaded: the server answers "-1".
        request(RequestType.DECK_DELETE, crowned, null);
        row(signedIn, 0).findViewById(R.id.crownArea).performClick();
        waitFor(() -> "0x".equals(crowns(signedIn)));
    }

    @Test
    public void copyPutsTheDeckInTheLab() {
        MainActivity main = startMain();
        share("Copied", Deck.DeckType.HYBRID, Deck.Arena.FROZEN_PEAK, MyDecksTest.HEAVY_CARDS, 0);
        LobbyActivity lobby = openLobby(main);
        // Copy stores the lobby deck in the local repository, where its title and cards are read
        // back.
        row(lobby, 0).findViewById(R.id.btnCopyDeck).performClick();
        assertToast(lobby.getString(R.string.deck_copied_tolab));
        DeckRepository repository = new DeckRepository(main);
        repository.open();
        assertEquals("Copied", repository.getAllDecks().get(0).title);
        assertEquals(MyDecksTest.HEAVY_CARDS, repository.getAllDecks().get(0).cards);
    }

    @Test
    public void trendingIconShowsForCrownedDecksAndItsPopupFades() {
        MainActivity main = startMain();
        Deck hot = share("Hot", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, MyDecksTest.AGGRO_CARDS, 0);
        share("Cold", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, MyDecksTest.AGGRO_CARDS, 0);
        // Sends DECK_POINTS_UPDATE with "7" and Hot's id; Hot then lists first with the trending
        // icon and Cold's row has it gone.
        request(RequestType.DECK_POINTS_UPDATE, null, null, "7", "" + hot.id);
        LobbyActivity lobby = openLobby(main);
        waitFor(() -> row(lobby, 0).findViewById(R.id.img_trending).getVisibility() == View.VISIBLE);
        assertEquals("Hot", titles(lobby).get(0));
        assertEquals(View.GONE, row(lobby, 1).findViewById(R.id.img_trending).getVisibility());
        View popup = row(lobby, 0).findViewById(R.id.layout_trending);
        // Tapping the icon shows the trending layout, and three seconds later it is gone.
        row(lobby, 0).findViewById(R.id.img_trending).performClick();
        settle();
        assertEquals(View.VISIBLE, popup.getVisibility());
        advance(Duration.ofSeconds(3));
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void infoFetchesAuthorAndDescription() {
        MainActivity main = startMain();
        int author = signUp("google-author", "Author One");
        share("Authored", Deck.DeckType.CONTROL, Deck.Arena.ROYAL_ARENA, MyDecksTest.HEAVY_CARDS, author);
        share("Guest's", Deck.DeckType.CONTROL, Deck.Arena.ROYAL_ARENA, MyDecksTest.HEAVY_CARDS, 0);
        LobbyActivity lobby = openLobby(main);
        waitFor(() -> ((TextView) row(lobby, 0).findViewById(R.id.deckAuthor)).getText().toString().endsWith("Author One"));

        // A row scrolled on to the guest's deck before the first deck's author answers stays a guest's.
        ListView list = lobby.findViewById(R.id.myDecksList);
        // Binding position 1 into the view made for position 0 mimics scroll recycling while
        // position 0's author request is still pending.
        View recycled = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, recycled, list);
        finishRequests();
        settle();
        // Once requests finish, the recycled view must keep the guest text rather than take Author
        // One.
        assertEquals(lobby.getString(R.string.deck_author) + " " + lobby.getString(R.string.guest),
                ((TextView) recycled.findViewById(R.id.deckAuthor)).getText().toString());
        row(lobby, 0).findViewById(R.id.btnInfoDeck).performClick();
        // The info popup fetches the description and the author on its own; both waits end when
        // the fetched texts appear.
        PopupDeckInfo info = next(lobby, PopupDeckInfo.class);
        waitFor(() -> "Authored notes".equals(((TextView) info.findViewById(R.id.deckDescription)).getText().toString()));
        waitFor(() -> ((TextView) info.findViewById(R.id.deckAuthor)).getText().toString().equals(info.getString(R.string.deck_author) + " Author One"));
    }

    @Test
    public void interstitialLoadsOnSecondResumeAndShowsInTheLobby() {
        MainActivity main = startMain();
        // No interstitial exists at start; finishing the lab resumes MainActivity a second time,
        // which loads one, and opening the lobby shows it, so it is no longer loaded.
        assertEquals(null, AppUtils.getInterstitialAds()[0]);
        click(main, R.id.btn_lab);
        next(main, eu.ralnerel.ultimateclashroyaledecks.activities.LaboratoryActivity.class).finish();
        settle();
        assertTrue(AppUtils.getInterstitialAds()[0].isLoaded());
        openLobby(main);
        assertFalse(AppUtils.getInterstitialAds()[0].isLoaded());
    }

    @Test
    public void searchDecksRules() {
        MainActivity main = startMain();
        Deck rush = share("Rush", Deck.DeckType.AGGRO, Deck.Arena.BONE_PIT, MyDecksTest.AGGRO_CARDS, 0);
        Deck tank = share("Big Tank", Deck.DeckType.CONTROL, Deck.Arena.ROYAL_ARENA, MyDecksTest.HEAVY_CARDS, 0);
        LobbyActivity lobby = openLobby(main);
        LobbyDeckAdapter adapter = adapter(lobby);
        List<String> none = Collections.emptyList();

        // Each search narrows the decks it was given, so the list is reset before every call.
        adapter.setDecks(new ArrayList<>(Arrays.asList(rush, tank)));
        // Text match ignores case: "TANK" finds Big Tank.
        adapter.searchDecks("TANK", none, none, -1, -1, 0, 10);
        assertEquals(Collections.singletonList("Big Tank"), titles(lobby));
        adapter.setDecks(new ArrayList<>(Arrays.asList(rush, tank)));
        // Included KNIGHT and CANNON, excluded GOLEM, 4 and the BONE_PIT index keep Rush.
        adapter.searchDecks("", Arrays.asList("KNIGHT", "CANNON"), Collections.singletonList("GOLEM"), 4, Deck.Arena.BONE_PIT.ordinal(), 0, 10);
        assertEquals(Collections.singletonList("Rush"), titles(lobby));
        adapter.setDecks(new ArrayList<>(Arrays.asList(rush, tank)));
        // Changing 4 to 3 with the same arena leaves no deck.
        adapter.searchDecks("", none, none, 3, Deck.Arena.BONE_PIT.ordinal(), 0, 10);
        assertTrue(titles(lobby).isEmpty());
        adapter.setDecks(new ArrayList<>(Arrays.asList(rush, tank)));
        // With the last two numbers 3 and 4 no deck is kept; with 4 and 5 only Big Tank is.
        adapter.searchDecks("", none, none, -1, -1, 3, 4);
        assertTrue(titles(lobby).isEmpty());
        adapter.setDecks(new ArrayList<>(Arrays.asList(rush, tank)));
        adapter.searchDecks("", none, none, -1, -1, 4, 5);
        assertEquals(Collections.singletonList("Big Tank"), titles(lobby));
    }
}
