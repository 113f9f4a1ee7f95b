package eu.ralnerel.ultimateclashroyaledecks.popupActivities;

import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask;
import eu.ralnerel.ultimateclashroyaledecks.DeckRequestTask.RequestType;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.UserApi;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;
import eu.ralnerel.ultimateclashroyaledecks.decks.StringCallback;
import eu.ralnerel.ultimateclashroyaledecks.model.User;

final class PopupShareDeck$4 implements StringCallback {
    final PopupShareDeck deck;

    PopupShareDeck$4(PopupShareDeck deck) {
        this.deck = deck;
    }

    @Override
    public void onSelected(String result) {
        DeckRequestTask saveRequest2 = new DeckRequestTask(new StringCallback() {
            @Override
            public void onSelected(String result) {
                // A null result means the save failed.
                AppUtils.showToast(deck, result != null ? deck.getString(R.string.deck_public) : deck.getString(R.string.deck_public_fail));
            }
        }, RequestType.DECK_SAVE);
        // If parseUser returns null, authorId becomes 0 and the deck is still saved.
        User userFetched = UserApi.parseUser(result);
        DeckRequestTask deckRequestTask = saveRequest2;
        int authorId = userFetched != null ? userFetched.id : 0;
        // This writes into the shared static deck, so the id stays on it for later shares.
        PopupShareDeck.currentDeck.authorId = authorId;
        deckRequestTask.deck = PopupShareDeck.currentDeck;
        saveRequest2.execute("0");
    }
}
