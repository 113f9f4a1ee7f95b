package eu.ralnerel.ultimateclashroyaledecks.data;

import eu.ralnerel.ultimateclashroyaledecks.decks.HttpRequests;

import org.json.JSONObject;

/**
 * The lobby decks' descriptions on the deck server. Blocking: call it off the main thread.
 */
public final class DeckDescriptionApi {

    /**
     * Stores a description, given as DeckDescription JSON (lobbyDeckId and description); the
     * server answers the stored description, or "-1" for an unknown deck.
     */
    public static String updateDescription(String deckDescription) {
        try {
            return HttpRequests.post("http://decks-api.example/udcr/deckdesc/update?token=" + Prefs.getAccessToken(),
                    new JSONObject(deckDescription));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
