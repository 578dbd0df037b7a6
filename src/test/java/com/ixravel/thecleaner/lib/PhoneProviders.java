package com.ixravel.thecleaner.lib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts, call log and messages, each a provider over a table in memory that the
 * test fills: table "phones" (contact_id, display_name, data1 = number, photo_uri), "calls"
 * (number, type) and "sms" (address, type).
 */
public class PhoneProviders extends ContentProvider {

    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(PhoneProviders.class, Phone.CONTENT_URI.getAuthority())
                .create("phones", "contact_id", "display_name", "data1", "photo_uri");
        Robolectric.setupContentProvider(PhoneProviders.class, CallLog.AUTHORITY).create("calls", "number", "type");
        Robolectric.setupContentProvider(PhoneProviders.class, "sms").create("sms", "address", "type");
    }

    public static void addPhone(long contactId, String name, String number) {
        insert(Phone.CONTENT_URI, "contact_id", contactId, "display_name", name, "data1", number);
    }

    public static long addCall(String number, int type) {
        return insert(CallLog.Calls.CONTENT_URI, "number", number, "type", type);
    }

    public static long addSms(String address, int type) {
        return insert(ConversationsManager.SMS_URI, "address", address, "type", type);
    }

    /** The ids left in a provider's table, in order. */
    public static String ids(Uri uri) {
        StringBuilder ids = new StringBuilder();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{"_id"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ids.append(ids.length() == 0 ? "" : ",").append(cursor.getLong(0));
            }
        }
        return ids.toString();
    }

    private static long insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
    }

    private void create(String table, String... columns) {
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, " + String.join(", ", columns) + ")");
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().isEmpty() ? uri.getAuthority() : uri.getLastPathSegment();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
