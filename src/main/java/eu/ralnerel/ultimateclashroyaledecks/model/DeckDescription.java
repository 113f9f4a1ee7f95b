/*
 * Gson-mapped deck description text. Its lobbyDeckId is private and appears only in toString, and
 * Deck.getDecksDesc creates an empty one when it is missing.
 */
package eu.ralnerel.ultimateclashroyaledecks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeckDescription implements Serializable{

    @SerializedName("lobbyDeckId")
    private int lobbyDeckId;

    @SerializedName("description")
    public String description;

    @Override
    public String toString() {
        return "DecksDesc [lobbyDeckId=" + lobbyDeckId + ", description=" + description + "]";
    }
}
