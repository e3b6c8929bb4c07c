/*
 * Exercises the credential content provider end to end through the application's ContentResolver,
 * so every call goes through URI matching and the provider's own SQL. The row helper builds a
 * complete credential, tokenOf reads one row by its URI and count reads the whole table. The tests
 * use them to check plain inserts, updates and deletes on a row URI, the upsert query parameter
 * and the database helper's upgrade. The count assertions assume each test begins with an empty
 * table.
 */
package com.garteno.digital_authentication.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteOpenHelper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The credential provider, as the manifest declares it, through the app's content resolver. */
@RunWith(RobolectricTestRunner.class)
public class DigitalProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * The table URI comes from the provider itself, so the test follows whatever authority the
     * provider builds from the context.
     */
    private final Uri table = DigitalProvider.getContentUri(context);

    /**
     * Fills the three text columns and fixes r_digital_type at 3; the upsert test removes that key
     * to get a row with no type.
     */
    private static ContentValues row(String domain, String user, String token) {
        ContentValues values = new ContentValues();
        values.put("r_domain", domain);
        values.put("r_user_id", user);
        values.put("r_token_key", token);
        values.put("r_digital_type", 3);
        return values;
    }

    /**
     * Returns null when the URI matches no row, which is how a deleted row is detected;
     * try-with-resources closes the cursor.
     */
    private String tokenOf(Uri uri) {
        try (Cursor c = resolver.query(uri, new String[]{"r_token_key"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * A query with no projection and no selection, so the result counts every row in the table.
     */
    private int count() {
        try (Cursor c = resolver.query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void insertQueryUpdateDeleteRows() {
        Uri ann = resolver.insert(table, row("mail.example.test", "ann", "t1"));
        Uri bob = resolver.insert(table, row("mail.example.test", "bob", "t2"));
        assertEquals(2, count());
        assertEquals("t1", tokenOf(ann));
        // The MIME type of a single row must equal the item type that BiometricCredential derives
        // from the context.
        assertEquals(BiometricCredential.getItemType(context), resolver.getType(ann));

        ContentValues used = new ContentValues();
        used.put("r_used", 1);
        // Updating through bob's row URI touches only that row, so exactly one row has r_used = 1
        // afterwards.
        assertEquals(1, resolver.update(bob, used, null, null));
        try (Cursor c = resolver.query(table, null, "r_used = ?", new String[]{"1"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("bob", c.getString(c.getColumnIndex("r_user_id")));
            assertEquals(1, c.getCount());
        }

        assertEquals(1, resolver.delete(ann, null, null));
        assertNull(tokenOf(ann));
        // A delete on the table URI applies the selection, here removing bob's row and leaving the
        // table empty.
        assertEquals(1, resolver.delete(table, "r_user_id = ?", new String[]{"bob"}));
        assertEquals(0, count());
    }

    @Test
    public void upsertUpdatesTheRowOfTheSameLoginAndInsertsOtherwise() {
        // INSERT_OR_UPDATE_DIGITAL=1 on the table URI turns insert into an upsert keyed on domain
        // and user. It returns this same URI rather than a row URI.
        Uri upsert = table.buildUpon().appendQueryParameter("INSERT_OR_UPDATE_DIGITAL", "1").build();
        Uri first = resolver.insert(table, row("mail.example.test", "ann", "old"));
        assertEquals(upsert, resolver.insert(upsert, row("mail.example.test", "ann", "new")));
        // The same user on another domain is a different login, so this adds a row: the count is
        // 2, not 3.
        resolver.insert(upsert, row("other.example.test", "ann", "other"));

        assertEquals(2, count());
        assertEquals("new", tokenOf(first));
        // A row URI takes no insert.
        assertNull(resolver.insert(first, row("x", "y", "z")));

        // An upsert without the type fails before its transaction, so later writes commit.
        ContentValues noType = row("mail.example.test", "bob", "t");
        // Dropping the type key makes the upsert throw, as the comment above describes.
        noType.remove("r_digital_type");
        assertThrows(NullPointerException.class, () -> resolver.insert(upsert, noType));
        resolver.insert(table, row("mail.example.test", "bob", "t"));
        assertEquals(3, count());
    }

    @Test
    public void anUpgradeRecreatesTheTableEmpty() throws Exception {
        resolver.insert(table, row("mail.example.test", "ann", "t1"));
        // The helper is a private nested class, so it is built by reflection from its Context
        // constructor.
        java.lang.reflect.Constructor<?> make = Class.forName(DigitalProvider.class.getName() + "$DatabaseHelper").getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        SQLiteOpenHelper helper = (SQLiteOpenHelper) make.newInstance(context);
        // An upgrade from version 1 to 2 recreates the table, so the row inserted above is gone.
        helper.onUpgrade(helper.getWritableDatabase(""), 1, 2);
        assertEquals(0, count());
    }
}
