/*
 * Gson-mapped deck record whose cards field holds space-separated card ids, with NONE marking an
 * empty slot. The getters for arena, type, description and creation date fill in a default the
 * first time the field is null and store it, so later reads see the same value. Arena order
 * indexes the deck_arenas array, and type order matches getTypeIndex.
 */
package eu.ralnerel.ultimateclashroyaledecks.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.Card;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Deck implements Serializable{
    /**
     * Declaration order matters: the ordinal picks the entry in R.array.deck_arenas, and the
     * lower-cased name is the drawable name, e.g. GOBLIN_STADIUM uses goblin_stadium.
     */
    public enum Arena{
        CHALLENGE, GOBLIN_STADIUM, BONE_PIT, BARB_BOWL, PEKKA_PLAYHOUSE, SPELL_VALLEY, BUILDER_WORKSHOP, ROYAL_ARENA,
        FROZEN_PEAK, JUNGLE_ARENA, HOG_MOUNTAIN, LEGENDARY_ARENA,
    }

    public enum DeckType {
        OFFENSIVE, DEFENSIVE, HYBRID, CONTROL, AGGRO, RANDOM
    }

    @SerializedName("id")
    public int id;

    @SerializedName("author")
    public int authorId;

    @SerializedName("dateCreated")
    public String dateCreated;

    @SerializedName("cards")
    public String cards;

    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public DeckType type;

    @SerializedName("decksDesc")
    public DeckDescription decksDesc;

    @SerializedName("arena")
    public Arena arena;

    /**
     * When the date is null, stamps the current time as yyyy-MM-dd HH:mm in the Prefs language
     * locale and keeps it.
     */
    public String getDateCreated() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale(Prefs.getLanguage()));
        if (dateCreated == null) dateCreated = sdf.format(new Date());
        return dateCreated;
    }

    public String getArenaName(Context context){
        return context.getResources().getStringArray(R.array.deck_arenas)[getArena().ordinal()];
    }

    /**
     * Wraps out-of-range values: any index above 11 gives CHALLENGE and any negative one gives
     * LEGENDARY_ARENA, so stepping past either end of the 12 arenas loops around.
     */
    public void setArenaIndex(int i){
        Arena[] arenas = Arena.values();
        if(i > arenas.length - 1){
            i = 0;
        }else if(i < 0){
            i = arenas.length - 1;
        }
        arena = arenas[i];
    }

    public Arena getArena() {
        if(arena == null){
            arena = Arena.LEGENDARY_ARENA;
        }
        return arena;
    }

    public int getArenaIconId(Context context){
        String iconName = getArena().toString().toLowerCase();
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    public DeckType getType() {
        if(type == null){
            type = DeckType.OFFENSIVE;
        }
        return type;
    }

    public int getTypeIndex(){
        switch(getType()){
            case OFFENSIVE:    return 0;
            case DEFENSIVE:        return 1;
            case HYBRID:         return 2;
            case CONTROL:         return 3;
            case AGGRO:        return 4;
            case RANDOM:        return 5;
            default: return 0;
        }
    }

    public DeckDescription getDecksDesc() {
        if(decksDesc == null){
             decksDesc = new DeckDescription();
        }
        return decksDesc;
    }

    /**
     * Averages the cost of every id except NONE and rounds up to one decimal, e.g. costs 3, 3 and
     * 4 give 3.333 and then 3.4. The comma replacement lets Double.valueOf parse output from
     * locales whose decimal separator is a comma. A null cards string returns 0.
     */
    public double getAverageElixirCost(){
        if(cards == null) return 0;
        double totalElixir = 0;
        double count = 0;
        String[] cardIds = cards.split(" ");
        for(String cardId : cardIds){
            if(!cardId.equals("NONE")){
                Card card = new Card(cardId);
                totalElixir += card.cost;
                count++;
            }
        }
        DecimalFormat df = new DecimalFormat("#0.0");
        df.setRoundingMode(RoundingMode.CEILING);
        return Double.valueOf(df.format(totalElixir / count).replace(",", "."));
    }

    @Override
    public String toString() {
        // Leaves out decksDesc.
        return "Deck [id=" + id + ", author=" + authorId + ", dateCreated=" + dateCreated + ", cards=" + cards + ", title=" + title + ", type=" + type + ", arena=" + arena + "]";
    }


}
