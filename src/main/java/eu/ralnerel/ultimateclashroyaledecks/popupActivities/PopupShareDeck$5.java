package eu.ralnerel.ultimateclashroyaledecks.popupActivities;

import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;

final class PopupShareDeck$5 implements StringCallback {
    final PopupShareDeck deck;

    PopupShareDeck$5(PopupShareDeck deck) {
        this.deck = deck;
    }

    @Override
    public void onSelected(String result) {
        // This path saves without a user fetch. A null result shows the failure message.
        AppUtils.showToast(deck, result != null ? deck.getString(R.string.deck_public) : deck.getString(R.string.deck_public_fail));
    }
}
