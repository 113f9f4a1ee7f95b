/*
 * Starts the main screen with a card list of at least eight cards that includes the name "knight",
 * opens the Laboratory and checks its create-deck fragment is set and shown, then opens the Lobby
 * from the same main screen and checks its deck list.
 */
package eu.ralnerel.ultimateclashroyaledecks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import eu.ralnerel.ultimateclashroyaledecks.activities.LaboratoryActivity;
import eu.ralnerel.ultimateclashroyaledecks.activities.LobbyActivity;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.CreateDeckFragment;
import eu.ralnerel.ultimateclashroyaledecks.deckcreate.MyDecksFragment;
import eu.ralnerel.ultimateclashroyaledecks.decks.AppUtils;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void mainScreenOpensLaboratoryAndLobby() {
        MainActivity main = startMain();
        assertTrue(AppUtils.getCards().size() >= 8);
        assertFalse(AppUtils.findCardByName("knight") == null);

        click(main, R.id.btn_lab);
        LaboratoryActivity lab = next(main, LaboratoryActivity.class);
        assertNotNull(CreateDeckFragment.instance);
        // The instance and its adapter may not be set yet when next() returns, so the test polls
        // for both instead of asserting at once.
        waitFor(() -> MyDecksFragment.getInstance() != null && MyDecksFragment.getInstance().adapter != null);
        assertTrue(shown(lab, R.id.fragment_create));

        click(main, R.id.btn_lobby);
        LobbyActivity lobby = next(main, LobbyActivity.class);
        assertNotNull(lobby.findViewById(R.id.myDecksList));
    }
}
