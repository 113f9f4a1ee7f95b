/*
 * Stores the user's own decks in a local SQLite file, "local_decks.db", at schema version 4, with
 * one table, user_decks. When the stored version differs in either direction, the helper calls
 * AppUtils.onAuthUpdated(), drops the table and builds it again, so saved decks are discarded
 * rather than migrated.
 */
package eu.ralnerel.ultimateclashroyaledecks.decks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DeckDatabaseHelper extends SQLiteOpenHelper {

    public DeckDatabaseHelper(Context context) {
        // Raising or lowering this 4 makes existing installs run onUpgrade or onDowngrade, which
        // deletes every stored deck.
        super(context, "local_decks.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create Decks Table
        String deckTable = "create table user_decks("
                + " id integer primary key autoincrement, "
                + "author integer not null, "
                + "date_created date not null, "
                + "title text not null, "
                + "type text not null, "
                + "arena text not null, "
                + "deck text not null, "
                + "description text);";

        db.execSQL(deckTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtils.onAuthUpdated();

        // The drop must come before onCreate, because the create statement has no "if not exists"
        // and would fail on a table that is still there.
        db.execSQL("DROP TABLE IF EXISTS user_decks");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtils.onAuthUpdated();

        db.execSQL("DROP TABLE IF EXISTS user_decks");
        onCreate(db);
    }
}
