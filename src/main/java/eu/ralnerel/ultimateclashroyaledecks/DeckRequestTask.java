/*
 * Runs one backend request off the main thread and passes the raw string reply to a StringCallback
 * on the main thread. The constructor fixes which RequestType is sent. The public credentials and
 * deck fields, together with the String arguments given to execute, supply the data that type
 * needs. doInBackground either builds a GET URL ending in the stored access token or delegates to
 * UserApi, DeckApi or DeckDescriptionApi. onPostExecute hands the reply, unparsed, to the
 * callback.
 */
package eu.ralnerel.ultimateclashroyaledecks;

import android.os.AsyncTask;

import eu.ralnerel.ultimateclashroyaledecks.data.DeckApi;
import eu.ralnerel.ultimateclashroyaledecks.data.DeckDescriptionApi;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;
import eu.ralnerel.ultimateclashroyaledecks.data.UserApi;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.HttpRequests;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;
import eu.ralnerel.ultimateclashroyaledecks.model.User;

public final class DeckRequestTask extends AsyncTask {
    private StringCallback callback = null;
    private RequestType requestType;
    /**
     * Read only by USER_FETCH and USER_SAVE, on the worker thread, so it must be assigned before
     * execute is called.
     */
    public User credentials = null;
    /**
     * Read by DECK_FIND, DECK_SAVE, DECK_DELETE and DECK_TRENDING, which use its id or pass it
     * whole; assign it before execute.
     */
    public Deck deck = null;

    public DeckRequestTask(StringCallback callback, RequestType requestType) {
        this.callback = callback;
        this.requestType = requestType;
    }

    protected final Object doInBackground(Object[] objects) {
        String response = null;
        // Copies the execute arguments into a String array; an element that is not a String makes
        // this throw ArrayStoreException, so every argument must be a String.
        String[] params = java.util.Arrays.copyOf(objects, objects.length, String[].class);
        switch (requestType) {
            case USER_FETCH:
                StringBuilder userUrl = new StringBuilder("http://decks-api.example/udcr/users");
                // The first id present picks the path: a Facebook id wins over a Google id, and
                // the numeric id is used only when both are null.
                if (credentials.fbuid != null) {
                    userUrl.append("/facebook/").append(credentials.fbuid);
                } else if (credentials.googleuid != null) {
                    userUrl.append("/google/").append(credentials.googleuid);
                } else {
                    userUrl.append("/id/").append(credentials.id);
                }
                userUrl.append("?token=").append(Prefs.getAccessToken());
                // Called after the token has been read into the URL and before the request is
                // sent.
                AppUtils.onAuthUpdated();
                response = HttpRequests.get(userUrl.toString());
                break;
            case USER_SAVE:
                response = UserApi.saveUser(credentials);
                break;
            case DECK_FILTER:
                // Arguments are offset, page size, newest-last flag and likes flag; a flag is true
                // only for "1", and a non-numeric string throws NumberFormatException. Example:
                // {"20","10","1","0"} gives /deck/filter/20/10/true/false?token=… .
                final int offset = Integer.valueOf(params[0]);
                final int pageSize = Integer.valueOf(params[1]);
                final boolean newestLast = Integer.valueOf(params[2]) == 1;
                final boolean filterByLikes = Integer.valueOf(params[3]) == 1;
                String url = "http://decks-api.example/udcr" + String.format("/deck/filter/%s/%s/%s/%s?token=%s", offset, pageSize, newestLast, filterByLikes, Prefs.getAccessToken());
                AppUtils.onAuthUpdated();
                response = HttpRequests.get(url);
                break;
            case DECK_FIND:
                response = HttpRequests.get("http://decks-api.example/udcr" + "/deck/findid/" + deck.id + "?token=" + Prefs.getAccessToken());
                break;
            case DECK_SAVE:
                response = DeckApi.saveDeck(deck);
                break;
            case DECK_DELETE:
                response = HttpRequests.get("http://decks-api.example/udcr" + "/deck/delete/" + deck.id + "?token=" + Prefs.getAccessToken());
                break;
            case DECK_POINTS_FIND:
                // The first argument is parsed as an int before it goes into the path, so a
                // non-numeric value throws here instead of reaching the server.
                response = HttpRequests.get("http://decks-api.example/udcr" + "/deckpoints/find/" + Integer.valueOf(params[0]) + "?token=" + Prefs.getAccessToken());
                break;
            case DECK_POINTS_UPDATE:
                final int userId = Integer.valueOf(params[0]);
                final int deckId = Integer.valueOf(params[1]);
                // Arguments are user id then deck id; for example {"7","42"} gives
                // /deckpoints/update/7/42?token=… .
                response = HttpRequests.get("http://decks-api.example/udcr" + String.format("/deckpoints/update/%s/%s?token=%s", userId, deckId, Prefs.getAccessToken()));
                break;
            case DECK_DESC_FIND:
                response = HttpRequests.get("http://decks-api.example/udcr" + "/deckdesc/find/" + Integer.valueOf(params[0]) + "?token=" + Prefs.getAccessToken());
                break;
            case CARD_LOOKUP:
                response = DeckDescriptionApi.updateDescription(params[0]);
                break;
            case RAW_URL_FETCH:
                // The first argument is used as the complete URL and is posted with a null body.
                response = HttpRequests.post(params[0], null);
                break;
            case DECK_TRENDING:
                response = HttpRequests.get("http://decks-api.example/udcr" + "/decktrending/find/" + deck.id + "?token=" + Prefs.getAccessToken());
                break;
            case UNUSED_SLOT_F:
                // These three types send nothing and reply with the string -1.
                response = "-1";
                break;
            case UNUSED_SLOT_L:
                response = "-1";
                break;
            case UNUSED_SLOT_M:
                response = "-1";
                break;
        }
        return response;
    }

    public enum RequestType {
        USER_FETCH,
        USER_SAVE,
        DECK_FILTER,
        DECK_FIND,
        DECK_SAVE,
        UNUSED_SLOT_F,
        DECK_DELETE,
        DECK_POINTS_FIND,
        DECK_POINTS_UPDATE,
        DECK_DESC_FIND,
        CARD_LOOKUP,
        UNUSED_SLOT_L,
        UNUSED_SLOT_M,
        RAW_URL_FETCH,
        DECK_TRENDING
    }

    /**
     * Runs on the main thread with whatever doInBackground returned, which is null if a delegated
     * API call returned null; callback must be non-null.
     */
    @Override
    protected final void onPostExecute(Object o) {
        String result = (String) o;
        callback.onSelected(result);
    }
}
