/*
 * Handles the token reply fetched by AppUtils.verifyToken. It parses the reply as JSON and saves
 * the whole object under SETTINGS_AUTH_TOKEN in Prefs, then calls AppUtils.onAuthUpdated. A reply
 * that is not JSON, or that lacks access_token or expires_in, throws. The exception is printed,
 * and nothing is saved.
 */
package eu.ralnerel.ultimateclashroyaledecks.decks;

import android.content.SharedPreferences;

import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;

import org.json.JSONObject;

final class AuthTokenCallback implements StringCallback {

    @Override
    public void onSelected(String authToken) {
        try {
            JSONObject jsonObject = new JSONObject(authToken);
            // get throws JSONException when the key is absent, which stops the save below.
            jsonObject.put("access_token", jsonObject.get("access_token"));
            jsonObject.put("expires_in", jsonObject.get("expires_in"));
            String newToken = jsonObject.toString();
            final SharedPreferences.Editor editor = Prefs.getPrefs().edit();
            editor.putString("SETTINGS_AUTH_TOKEN", newToken);
            editor.apply();
            new StringBuilder("NEW TOKEN = ").append(Prefs.getAuthToken());
            AppUtils.onAuthUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
