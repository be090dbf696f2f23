/*
 * Keeps saved cards in one SQLite table. Each public method opens the database, does one insert,
 * delete, update or query and closes it again, so no connection is held between calls. getCards
 * orders rows by last_used, newest first, and builds CardItems from the projected columns.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved bank cards in a local SQLite table; the most recently used card comes first.
 * Every value goes in as a parameter.
 */
public class CardRepository extends SQLiteOpenHelper {

    private static final String TABLE = "cards";

    public CardRepository(Context context) {
        // Database file "cards.db" at schema version 1.
        super(context, "cards.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // last_used is the sort key for getCards; id is generated by SQLite.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, card_number TEXT,"
                + " shaba TEXT, bank TEXT, account_number TEXT, last_used INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addCard(String owner, String card, String shaba, String bank, String account, String lastUsedUnix) {
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("card_number", card);
        values.put("shaba", shaba);
        values.put("bank", bank);
        values.put("account_number", account);
        // Passed as text; the INTEGER column affinity stores numeric text as a number, so DESC
        // ordering stays numeric.
        values.put("last_used", lastUsedUnix);
        getWritableDatabase().insert(TABLE, null, values);
        // Closes the helper's database right after the write; the next call reopens it.
        close();
    }

    public void deleteCard(String id) {
        // The id is bound through "?", so no text is joined into the SQL.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
        close();
    }

    public void updateLastUsed(String id, String unixTime) {
        ContentValues values = new ContentValues();
        values.put("last_used", unixTime);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
        close();
    }

    public List<CardItem> getCards() {
        List<CardItem> cards = new ArrayList<CardItem>();
        // last_used is only sorted on, not read; rows with equal last_used have no fixed order.
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"id", "owner", "card_number", "shaba", "bank", "account_number"},
                null, null, null, null, "last_used DESC");
        while (cursor.moveToNext()) {
            // Indexes 0 to 5 follow the projection above, so that array and these reads must
            // change together.
            cards.add(new CardItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        close();
        return cards;
    }
}
