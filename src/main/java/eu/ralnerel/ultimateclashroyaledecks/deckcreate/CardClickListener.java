package eu.ralnerel.ultimateclashroyaledecks.deckcreate;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import eu.ralnerel.ultimateclashroyaledecks.popupActivities.PopupCreateDeckCardClick;

/**
 * Opens the card picker for one slot of the deck being built, as the fragment's own slot
 * listeners do. The slot is zero-based.
 */
public final class CardClickListener implements View.OnClickListener {
    private final CreateDeckFragment fragment;
    private final int slot;

    public CardClickListener(CreateDeckFragment fragment, int slot) {
        this.fragment = fragment;
        this.slot = slot;
    }

    @Override
    public void onClick(View view) {
        PopupCreateDeckCardClick.setSelectedCardView((ImageView) view);
        PopupCreateDeckCardClick.setCardSlot(slot);
        fragment.startActivity(new Intent(fragment.getActivity(), PopupCreateDeckCardClick.class));
    }
}
