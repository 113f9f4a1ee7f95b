package eu.ralnerel.ultimateclashroyaledecks.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.ralnerel.ultimateclashroyaledecks.decks.DeckDatabaseHelper;
import eu.ralnerel.ultimateclashroyaledecks.model.Deck;

import java.util.ArrayList;
import java.util.List;

/**
 * The decks saved on the phone, in the user_decks table of local_decks.db. open() must be called
 * before any other method.
 */
public final class DeckRepository {
    public DeckDatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public String[] allColumns = {"id", "author", "date_created", "title", "type", "arena", "deck", "description"};

    public DeckRepository(Context context) {
        dbHelper = new DeckDatabaseHelper(context);
    }

    /**
     * Locked on the class: the Lab's fragments open the file from two threads, and on a new file
     * both helpers would otherwise create the table.
     */
    public void open() {
        synchronized (DeckRepository.class) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Adds the deck as a new row; the row gets a new id, whatever the deck's id is.
     */
    public void insertDeck(Deck deck) {
        ContentValues values = new ContentValues();
        values.put("author", deck.authorId);
        values.put("date_created", deck.getDateCreated());
        values.put("title", deck.title);
        values.put("type", deck.getType().toString());
        values.put("arena", deck.getArena().toString());
        values.put("deck", deck.cards);
        values.put("description", deck.getDecksDesc().description);
        database.insert("user_decks", null, values);
    }

    /**
     * Every saved deck, oldest first.
     */
    public List<Deck> getAllDecks() {
        List<Deck> decks = new ArrayList<>();
        Cursor cursor = database.query("user_decks", allColumns, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            decks.add(cursorToDeck(cursor));
        }
        cursor.close();
        return decks;
    }

    public void clearDecks() {
        database.delete("user_decks", null, null);
    }

    /**
     * Reads the deck at the cursor's row, whose columns are allColumns in that order.
     */
    public static Deck cursorToDeck(Cursor cursor) {
        Deck deck = new Deck();
        deck.id = cursor.getInt(0);
        deck.authorId = cursor.getInt(1);
        deck.dateCreated = cursor.getString(2);
        deck.title = cursor.getString(3);
        deck.type = Deck.DeckType.valueOf(cursor.getString(4));
        deck.arena = Deck.Arena.valueOf(cursor.getString(5));
        deck.cards = cursor.getString(6);
        deck.getDecksDesc().description = cursor.getString(7);
        return deck;
    }
}
