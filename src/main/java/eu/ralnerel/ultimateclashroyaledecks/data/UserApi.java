package eu.ralnerel.ultimateclashroyaledecks.data;

import com.google.gson.Gson;

import eu.ralnerel.ultimateclashroyaledecks.decks.HttpRequests;
import eu.ralnerel.ultimateclashroyaledecks.model.User;

import org.json.JSONObject;

/**
 * The users on the deck server. Blocking: call it off the main thread.
 */
public final class UserApi {

    /**
     * Saves the user's name; the server answers the saved user, or "-1" when the name is taken.
     */
    public static String saveUser(User user) {
        try {
            return HttpRequests.post("http://decks-api.example/udcr/users/save?token=" + Prefs.getAccessToken(),
                    new JSONObject(new Gson().toJson(user)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The user of a JSON object, or null when the text is empty or not such an object.
     */
    public static User parseUser(String json) {
        try {
            return new Gson().fromJson(json, User.class);
        } catch (Exception e) {
            return null;
        }
    }
}
