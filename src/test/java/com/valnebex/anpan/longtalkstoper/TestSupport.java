package com.valnebex.anpan.longtalkstoper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telecom.TelecomManager;

import com.icegreen.greenmail.util.DummySSLServerSocketFactory;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.wiser.Wiser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Shared test fixtures: contacts, a carrier build's Carrier.txt, TelecomManager.endCall counted, a fresh database, an SMTP server. */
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

    /** Assets as shipped, except Carrier.txt when a test sets {@link #carrier} (a carrier build's text). */
    @Implements(AssetManager.class)
    public static class CarrierAssets extends ShadowArscAssetManager14 {
        public static String carrier;
        @RealObject AssetManager real;

        @Implementation
        protected InputStream open(String fileName) throws IOException {
            return carrier != null && fileName.equals("Carrier.txt")
                    ? new ByteArrayInputStream(carrier.getBytes()) : real.open(fileName, AssetManager.ACCESS_STREAMING);
        }
    }

    /** Counts TelecomManager.endCall(), which Robolectric's shadow only answers with false. */
    @Implements(TelecomManager.class)
    public static class CountingTelecom extends ShadowTelecomManager {
        public static int ended;
        @Implementation @Override public boolean endCall() { ended++; return true; }
    }

    /** DatabaseHelper keeps its instance in a static field, which outlives one test's application. */
    public static void resetDatabase() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    /**
     * A loopback SMTP server that requires STARTTLS and then AUTH as from@localhost / pw; it keeps
     * one message per recipient. Its certificate is GreenMail's test one, which the default
     * SSLContext (what JavaMail's STARTTLS uses) is made to trust.
     */
    public static Wiser startTlsMail() throws Exception {
        KeyStore ks = new DummySSLServerSocketFactory().getKeyStore();
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(ks, "changeit".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tm.init(ks);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        SSLContext.setDefault(tls);
        Wiser w = Wiser.create(SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress())
                .startTlsSocketFactory(tls).enableTLS().requireTLS().requireAuth()
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, pw, c) -> {
                    if (!user.equals("from@localhost") || !pw.equals("pw")) throw new LoginFailedException();
                })));
        w.start();
        return w;
    }

    /** Whether the server holds at least n messages within ms milliseconds. */
    public static boolean waitForMail(Wiser w, long ms, int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; w.getMessages().size() < n; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) return false;
        }
        return true;
    }
}
