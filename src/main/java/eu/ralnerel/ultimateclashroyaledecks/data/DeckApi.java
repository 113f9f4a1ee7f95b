package eu.ralnerel.ultimateclashroyaledecks.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.ralnerel.ultimateclashroyaledecks.decks.HttpRequests;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;

import org.json.JSONObject;

import java.util.List;

/**
 * The lobby's decks on the deck server. Blocking: call it off the main thread.
 */
public final class DeckApi {

    /**
     * Shares the deck to the lobby; the server's answer is the saved deck, or null on failure.
     */
    public static String saveDeck(Deck deck) {
        try {
            return HttpRequests.post("http://decks-api.example/udcr/deck/save?token=" + Prefs.getAccessToken(),
                    new JSONObject(new Gson().toJson(deck)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The decks of a JSON array, or null when the text is empty or not such an array.
     */
    public static List<Deck> parseDecks(String json) {
        try {
            return new Gson().fromJson(json, new TypeToken<List<Deck>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
