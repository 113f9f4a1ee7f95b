/*
 * A TimerTask with an empty run and a cancelled flag that only subclasses or this package can set.
 */
package eu.ralnerel.ultimateclashroyaledecks.decks;

import java.util.TimerTask;

public class CancellableTimerTask extends TimerTask {

    protected boolean cancelled = false;
    public final boolean isCancelled() {
        return cancelled;
    }
    @Override
    public void run() { }
}
