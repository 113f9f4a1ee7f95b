/*
 * Gson-mapped points record for a lobby deck; its userPoints arrive as JSON array text and are
 * parsed on demand.
 */
package eu.ralnerel.ultimateclashroyaledecks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DeckPoints implements Serializable {

    @SerializedName("lobbyDeckId")
    private int lobbyDeckId;

    @SerializedName("amount")
    public int amount;

    @SerializedName("userPoints")
    private String userPoints;

    /**
     * Parses userPoints again on every call, e.g. "[3,5]" gives [3, 5]. Null yields an empty list.
     * Malformed JSON prints the stack trace and returns an empty list. A non-integer element
     * throws ClassCastException.
     */
    public List<Integer> getUserPointList(){
        List<Integer> userPointList = new ArrayList<Integer>();
        try {
            if(userPoints != null){
                JSONArray userPointJsonArray = new JSONArray(userPoints);
                for(int i=0;i < userPointJsonArray.length();i++){
                    userPointList.add((Integer) userPointJsonArray.get(i));
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return userPointList;
    }

    @Override
    public String toString() {
        return "DecksPoint [lobbyDeckId=" + lobbyDeckId + ", amount=" + amount + ", userPoints=" + userPoints + "]";
    }
}
