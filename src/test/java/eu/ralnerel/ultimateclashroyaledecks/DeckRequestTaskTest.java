/*
 * Drives each DeckRequestTask request type against DeckServer, which AppTestBase restarts empty
 * before every test, and checks the raw answers the callback gets. The static request helper
 * builds a task, sets its deck and credentials fields, executes it with string params and loops
 * through waitFor until the callback fires, so every call returns only once the answer is in.
 * shareDeck and LobbyTest reuse it to seed the server before the UI opens. The tests cover token
 * storage, deck save, filter, find and delete, description updates, user sign-up and lookup, and
 * what each request returns when the server is down.
 */
package eu.ralnerel.ultimateclashroyaledecks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask.RequestType;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckApi;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.data.UserApi;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.model.DeckDescription;
import eu.ralnerel.ultimateclashroyaledecks.model.User;

import com.google.gson.Gson;

import deckserver.DeckServer;

import org.junit.Test;

import java.util.List;

/** The requests of DeckRequestTask against the deck server stand-in. */
public class DeckRequestTaskTest extends AppTestBase {

    /** Runs one request as the app does and returns what its callback received. */
    static String request(RequestType type, Deck deck, User user, String... params) {
        // One-element arrays let the lambda write back; done is a separate flag because a null
        // answer, as when the server is down, must still end the wait.
        final String[] result = {null};
        final boolean[] done = {false};
        DeckRequestTask task = new DeckRequestTask(answer -> {
            result[0] = answer;
            done[0] = true;
        }, type);
        task.deck = deck;
        task.credentials = user;
        // Casting to Object[] hands the strings over as the varargs array itself, one execute
        // argument each; with no params it is an empty array.
        task.execute((Object[]) params);
        // waitFor settles the main looper between checks, which lets the task's result reach the
        // callback; it fails with "timed out" after ten seconds.
        waitFor(() -> done[0]);
        return result[0];
    }

    static Deck shareDeck(String title, String cards) {
        Deck deck = new Deck();
        deck.title = title;
        deck.cards = cards;
        // The DECK_SAVE answer is the stored deck as JSON, from which callers read the id and
        // creation date the server gave it.
        return new Gson().fromJson(request(RequestType.DECK_SAVE, deck, null), Deck.class);
    }

    @Test
    public void startStoresNewTokenThatLaterChecksAccept() {
        // Starting MainActivity triggers the token request; the wait ends once Prefs holds a
        // non-empty access token.
        startMain();
        waitFor(() -> !Prefs.getAccessToken().isEmpty());
        String token = Prefs.getAccessToken();
        // The whole token answer is kept as well, which is why it contains the expires_in key.
        assertTrue(Prefs.getAuthToken().contains("expires_in"));

        // After verifyToken, fetching the check URL with the stored token answers OK and the
        // stored token is unchanged, so a valid token is not replaced.
        AppUtils.verifyToken();
        assertEquals("OK", request(RequestType.RAW_URL_FETCH, null, null, "https://api.decks.example/udcr?token=" + token).trim());
        assertEquals(token, Prefs.getAccessToken());
    }

    @Test
    public void sharedDeckIsFilteredFoundAndDeleted() {
        startMain();
        Deck saved = shareDeck("Server deck", "KNIGHT ARCHER GIANT WIZARD DRAGON GOBLINS SKELETONS CANNON");
        assertTrue(saved.id > 0);
        assertTrue(saved.dateCreated != null);

        // The four strings "0", "10", "1", "0" are passed as they are; with one deck on the
        // server, that deck heads the page.
        List<Deck> page = DeckApi.parseDecks(request(RequestType.DECK_FILTER, null, null, "0", "10", "1", "0"));
        assertEquals(saved.id, page.get(0).id);
        assertEquals("Server deck", page.get(0).title);

        Deck probe = new Deck();
        probe.id = saved.id;
        assertEquals(saved.id, new Gson().fromJson(request(RequestType.DECK_FIND, probe, null), Deck.class).id);
        // Find answers the deck while it exists; after the delete both find and a filter with
        // "100" in place of "10" no longer return its id.
        assertTrue(AppUtils.isValidResponse(request(RequestType.DECK_DELETE, probe, null)));
        assertFalse(AppUtils.isValidResponse(request(RequestType.DECK_FIND, probe, null)));
        for (Deck deck : DeckApi.parseDecks(request(RequestType.DECK_FILTER, null, null, "0", "100", "1", "0"))) {
            assertNotEquals(saved.id, deck.id);
        }
    }

    @Test
    public void descriptionUpdateIsAnsweredAndFound() {
        startMain();
        Deck saved = shareDeck("Described", "KNIGHT ARCHER GIANT WIZARD DRAGON GOBLINS SKELETONS CANNON");
        // The update is JSON naming the deck id and its text, sent as the only CARD_LOOKUP param;
        // for id 7 it starts {"lobbyDeckId":7.
        String update = "{\"lobbyDeckId\":" + saved.id + ",\"description\":\"Push left lane\"}";
        assertTrue(AppUtils.isValidResponse(request(RequestType.CARD_LOOKUP, null, null, update)));
        DeckDescription found = new Gson().fromJson(request(RequestType.DECK_DESC_FIND, null, null, "" + saved.id), DeckDescription.class);
        assertEquals("Push left lane", found.description);
        // An update for id -5 is refused.
        assertFalse(AppUtils.isValidResponse(request(RequestType.CARD_LOOKUP, null, null, "{\"lobbyDeckId\":-5,\"description\":\"x\"}")));
    }

    @Test
    public void takenNameIsRefusedAndUsersAreFound() {
        startMain();
        User first = new User("google-first");
        first.username = "TakenName";
        User saved = UserApi.parseUser(request(RequestType.USER_SAVE, null, first));
        assertTrue(saved.id > 0);

        User second = new User("google-second");
        second.username = "takenname";
        // The second name differs from the first only in case and is still refused with "-1".
        assertEquals("-1", request(RequestType.USER_SAVE, null, second).trim());

        assertEquals("TakenName", UserApi.parseUser(request(RequestType.USER_FETCH, null, new User("google-first"))).username);
        // USER_FETCH finds a user by Google id, or by server id when the User is built from a
        // number.
        assertEquals("google-first", UserApi.parseUser(request(RequestType.USER_FETCH, null, new User(saved.id))).googleuid);
        assertFalse(AppUtils.isValidResponse(request(RequestType.USER_FETCH, null, new User("nobody"))));
        assertNull(UserApi.parseUser("-1"));
    }

    @Test
    public void serverDownGivesTheFallbacks() {
        startMain();
        // finishRequests drains the serial executor first, so requests MainActivity started end
        // before the server goes away.
        finishRequests();
        DeckServer.stop();
        try {
            // With the server down DECK_FILTER yields an empty answer while DECK_SAVE and
            // RAW_URL_FETCH yield null, and parseDecks turns the empty answer into null.
            assertEquals("", request(RequestType.DECK_FILTER, null, null, "0", "10", "1", "1"));
            assertNull(request(RequestType.DECK_SAVE, new Deck(), null));
            assertNull(request(RequestType.RAW_URL_FETCH, null, null, "https://api.decks.example/udcr?token=x"));
            assertNull(DeckApi.parseDecks(""));
        } finally {
            // Stops again whatever an assertion threw; the next test's @Before starts a fresh
            // server.
            DeckServer.stop();
        }
    }
}
