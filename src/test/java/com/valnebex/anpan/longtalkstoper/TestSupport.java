package com.valnebex.anpan.longtalkstoper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Shared test fixtures: a contacts provider over an in-memory table, and a platform that refuses hidden telephony. */
public final class TestSupport {
    private TestSupport() {}

    /** The contacts app's phone table (data1, display_name, photo_uri), so the app's own SQL runs on it. */
    public static class Contacts extends ContentProvider {
        static SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (data1 TEXT, display_name TEXT, photo_uri TEXT)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("data", projection, selection, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) { db.insert("data", null, values); return uri; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Registers an empty contacts provider. */
    public static void installContacts() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    /** Adds a contact row with the number as it is stored (hyphens allowed). */
    public static void addContact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put("data1", number);
        v.put("display_name", name);
        Contacts.db.insert("data", null, v);
    }

    /** Hidden telephony refused as on a device: the code's reflective getITelephony throws. */
    @Implements(TelephonyManager.class)
    public static class RefusingTelephony extends ShadowTelephonyManager {
        @Implementation
        protected static ITelephony getITelephony() {
            throw new SecurityException("hidden telephony is not reachable");
        }
    }
}
