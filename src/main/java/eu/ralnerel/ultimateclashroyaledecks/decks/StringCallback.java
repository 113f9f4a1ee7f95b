/*
 * Callback that reports a selected card as a string.
 */
package eu.ralnerel.ultimateclashroyaledecks.decks;

public interface StringCallback {
    void onSelected(String card);
}
