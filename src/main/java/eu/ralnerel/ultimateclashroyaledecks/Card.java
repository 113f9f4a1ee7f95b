package eu.ralnerel.ultimateclashroyaledecks;

import android.content.Context;

import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;

import java.util.Comparator;

/**
 * A card of the catalogue in assets/cards.json. A card made from an id copies the catalogue card
 * with that id; an unknown id or null gives a card whose type is "" (shown as the placeholder).
 */
public final class Card {
    private String id;
    public int cost;
    private int rarity;
    private int arena;

    public Card(String id) {
        this(AppUtils.findCardByName(id));
    }

    public Card(int index) {
        this(AppUtils.getCards().get(index));
    }

    private Card(Card card) {
        if (card == null) {
            id = "";
        } else {
            id = card.id;
            cost = card.cost;
            rarity = card.rarity;
            arena = card.arena;
        }
    }

    /**
     * The card id in upper case, e.g. KNIGHT, as deck card strings hold it.
     */
    public String getType() {
        return id.toUpperCase();
    }

    public int getImageId(Context context) {
        return context.getResources().getIdentifier(id.toLowerCase(), "drawable", context.getPackageName());
    }

    /**
     * Sort modes: 0 by arena, 1 by elixir cost, 2 by rarity, each from low to high.
     */
    public static final class CardComparator implements Comparator<Card> {
        private final int mode;

        public CardComparator(int mode) {
            this.mode = mode;
        }

        @Override
        public int compare(Card card1, Card card2) {
            switch (mode) {
                case 1:
                    return card1.cost - card2.cost;
                case 2:
                    return card1.rarity - card2.rarity;
                default:
                    return card1.arena - card2.arena;
            }
        }
    }
}
