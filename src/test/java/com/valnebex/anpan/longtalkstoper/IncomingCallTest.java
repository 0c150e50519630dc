/*
 * Sends PHONE_STATE broadcasts so the app's receiver registers its listener on Robolectric's
 * telephony manager, then sets call states on that manager to drive what a ring or a hang-up does.
 * A ring can forward a notice by SMTP to a local server, start the timer service, or post an
 * unknown-caller notification; an idle state stops the service and vibrates. The tests also cover
 * the contact-add screen that the notification opens. Settings travel only through default
 * SharedPreferences. The static listening flag is cleared before each test, and the mail servers
 * are stopped after it.
 */
package com.valnebex.anpan.longtalkstoper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

import java.util.Collections;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private static final int RINGING = TelephonyManager.CALL_STATE_RINGING;
    private static final int IDLE = TelephonyManager.CALL_STATE_IDLE;
    private Application app;
    private SharedPreferences pref;
    /**
     * The STARTTLS server from startMail; null in tests that use no mail.
     */
    private Wiser mail;
    /**
     * A plain SMTP server that offers no STARTTLS, used only to check that nothing is sent to it.
     */
    private GreenMail plain;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        TestSupport.installContacts();
        ReflectionHelpers.setStaticField(IncomingCall.class, "listening", false); // a new process per test
    }

    @After
    public void tearDown() {
        // Each server is stopped only if its test started one, so ports are freed for the next
        // test.
        if (mail != null) mail.stop();
        if (plain != null) plain.stop();
    }

    /** PHONE_STATE through the manifest's receiver; returns the telephony its listener is registered on. */
    private ShadowTelephonyManager phoneState() {
        // An implicit broadcast, so it reaches the receiver declared in the manifest, as on a
        // device.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The broadcast must have registered a listener, or the setCallState calls below would
        // reach nothing.
        assertNotNull(tm.getListener());
        shadowOf(app).getNextStoppedService(); // the listener is told the current state (IDLE) on registration
        return tm;
    }

    /** A local SMTP server that requires STARTTLS and the stored account, set into the app's forwarding settings. */
    private void startMail() throws Exception {
        mail = TestSupport.startTlsMail();
        // The forwarding settings get the port the server actually bound.
        forwardTo(mail.getServer().getPortAllocated());
    }

    private void forwardTo(int port) {
        // Turns forwarding on and points it at the local server; the port is stored as a string.
        pref.edit().putBoolean("prefFowardIncallNum", true).putString("pre_smtp_server", "127.0.0.1")
                .putString("pre_smtp_port", String.valueOf(port))
                .putString("prmFowardFromAddress", "from@localhost").putString("prmFowardFromPass", "pw")
                .putString("prmFowardToAddress", "to@localhost").commit();
    }

    @Test
    public void ringingMailsNoticeToLocalServer() throws Exception {
        startMail();
        phoneState().setCallState(RINGING, "0312345678");
        // Sending is asynchronous, so the test waits up to 10 s for the message to arrive.
        assertTrue(TestSupport.waitForMail(mail, 10000, 1));
        MimeMessage m = mail.getMessages().get(0).getMimeMessage();
        assertEquals("0312345678から電話がありました。", m.getSubject());
        assertEquals("to@localhost", m.getAllRecipients()[0].toString());
        // The body has the ring time, the number, and a search link for the number, with either
        // line ending allowed.
        assertTrue(m.getContent().toString(), m.getContent().toString().matches(
                "\\d{4}年\\d\\d月\\d\\d日　\\d\\d時\\d\\d分\\d\\d秒頃、0312345678から電話がありました。\r?\n"
                        + "番号検索:http://www\\.google\\.co\\.jp/search\\?hl=ja&source=hp&q=電話番号\\+0312345678\\s*"));
    }

    /** Withheld number: its own body, no link; a second ring within 5 s sends nothing; after 5 s one is sent again. */
    @Test
    public void mailThrottleAndWithheldNumber() throws Exception {
        startMail();
        ShadowTelephonyManager tm = phoneState();
        // An empty number is a withheld caller, and it is sent.
        tm.setCallState(RINGING, "");
        // Within 5 s of the previous mail, so nothing is sent.
        tm.setCallState(RINGING, "0399999999");
        // Moves the last send time 5000 ms back, so the next ring is far enough from it to send
        // again.
        pref.edit().putLong("prfSendMailDateTime", System.currentTimeMillis() - 5000).commit();
        tm.setCallState(RINGING, "0311111111");
        assertTrue(TestSupport.waitForMail(mail, 10000, 2));
        // No third message arrives, so the throttled ring really sent nothing.
        assertFalse(TestSupport.waitForMail(mail, 1500, 3));
        for (WiserMessage w : mail.getMessages()) {
            MimeMessage m = w.getMimeMessage();
            // The withheld mail's subject has no number in front, and its body says 非通知発信.
            if (m.getSubject().equals("から電話がありました。")) {
                assertTrue(m.getContent().toString().matches("(?s).*秒頃、非通知発信から電話がありました。\\s*"));
            } else {
                assertEquals("0311111111から電話がありました。", m.getSubject());
            }
        }
    }

    /** A server that does not offer STARTTLS gets no login, so no mail and never the password; the user is told it failed. */
    @Test
    public void noMailWithoutStartTls() {
        // Port 0 with dynamicPort lets the server pick a free port.
        plain = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        plain.start();
        plain.setUser("from@localhost", "from@localhost", "pw");
        forwardTo(plain.getSmtp().getPort());
        phoneState().setCallState(RINGING, "0312345678");
        // Nothing arrives within 2 s, so the app did not send on a server without STARTTLS.
        assertFalse(plain.waitForIncomingEmail(2000, 1));
        assertEquals("メールの送信に失敗しました。", ShadowToast.getTextOfLatestToast());
    }

    /** A ring starts the timer with the caller's start time and number; a ring while it runs changes nothing. */
    @Test
    public void ringingStartsTimerOnce() {
        // Set so the ring starts the timer.
        pref.edit().putBoolean("prefIncomingDisable", true).commit();
        ShadowTelephonyManager tm = phoneState();
        long before = System.currentTimeMillis();
        tm.setCallState(RINGING, "0312345678");
        long start = pref.getLong("callStartTime", 0);
        // The start time is taken at the ring, not before the test began.
        assertTrue(start >= before);
        assertEquals("0312345678", pref.getString("prefCallPhoneNumber", null));
        // The first ring starts SimpleService.
        assertEquals(SimpleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SimpleService.class);
        // Reports SimpleService as running, so the next ring sees the timer already running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        tm.setCallState(RINGING, "0399999999");
        assertEquals(start, pref.getLong("callStartTime", 0));
        assertEquals("0312345678", pref.getString("prefCallPhoneNumber", null));
        // No second start, and neither the start time nor the number was replaced.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unknownNumberNoticeOpensContactAdd() {
        pref.edit().putBoolean("prefIncomingNumberSearch", true).commit();
        phoneState().setCallState(RINGING, "0312345678");
        // The unknown-caller notice is posted with id 3.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals("電話帳にない相手からの着信です。", n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notice opens ContactAddActivity with the caller's number.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ContactAddActivity.class.getName(), open.getComponent().getClassName());
        ContactAddActivity a = Robolectric.buildActivity(ContactAddActivity.class, open).setup().get();
        assertEquals("0312345678", ((EditText) a.findViewById(R.id.Contact_AddPhoneNumber)).getText().toString());
    }

    /** The contact match ignores the hyphens of the stored number; a known caller gets no notice. */
    @Test
    public void knownNumberWithHyphensGetsNoNotice() {
        // Stored with hyphens; the caller rings without them.
        TestSupport.addContact("山田", "03-1234-5678");
        pref.edit().putBoolean("prefIncomingNumberSearch", true).commit();
        phoneState().setCallState(RINGING, "0312345678");
        // No notice with id 3 was posted.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));
    }

    /** IDLE inside prfFinDelayTime does nothing; after it the timer stops once and pattern 4 plays once, after two broadcasts. */
    @Test
    public void idleAfterRingStopsTimerAndVibratesOnce() {
        // Pattern 4's first pulse length comes from this setting, 700 ms.
        pref.edit().putBoolean("prefFinTimeViblation", true).putString("pref_Vib1_miliSec4", "700").commit();
        phoneState();
        ShadowTelephonyManager tm = phoneState();
        tm.setCallState(RINGING, "0312345678");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // An on-hook time of now is still inside the delay, so this IDLE must do nothing.
        pref.edit().putLong("prfOnhooktime", System.currentTimeMillis()).commit();
        tm.setCallState(IDLE, null);
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(shadowOf(vibrator).isVibrating());

        // The on-hook time is moved 1000 ms back, past the delay.
        pref.edit().putLong("prfOnhooktime", System.currentTimeMillis() - 1000).commit();
        tm.setCallState(IDLE, null);
        assertEquals(SimpleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The service is stopped only once.
        assertNull(shadowOf(app).getNextStoppedService());
        // 700 is the configured pulse, and the other steps of pattern 4 are as shown, with zeros
        // after them.
        assertArrayEquals(new long[]{0, 700, 350, 500, 0, 0, 0, 0, 0, 0}, shadowOf(vibrator).getPattern());
        // Repeat -1 plays the pattern once.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        assertTrue(shadowOf(vibrator).isVibrating());
        // The flag is cleared as the pattern plays.
        assertFalse(pref.getBoolean("prfFintimeBootOKFlg", true));
        vibrator.cancel();
        // Another IDLE after cancelling starts no new vibration.
        tm.setCallState(IDLE, null);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** Search page for the number; add confirms, then hands the fields to the contacts app; redial; close. */
    @Test
    public void contactAddHandsFieldsToContactsApp() {
        Intent open = new Intent(app, ContactAddActivity.class).putExtra("NotificationCallNumber", "0312345678");
        ContactAddActivity a = Robolectric.buildActivity(ContactAddActivity.class, open).setup().get();
        // The screen loads a javascript: URL that sends the page to a Google search for the
        // number.
        assertEquals("javascript:location.href = 'https://www.google.co.jp/search?q=0312345678';",
                shadowOf((WebView) a.findViewById(R.id.web_viewPhoneNumSerch)).getLastLoadedUrl());
        ((EditText) a.findViewById(R.id.Contact_AddFirstName)).setText("山田");
        ((EditText) a.findViewById(R.id.Contact_AddPhoneticFirstName)).setText("やまだ");
        a.findViewById(R.id.Contact_Add_button_Add).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation shows name, reading and number as entered.
        assertEquals("名前:山田\nふりがな:やまだ\n電話番号:0312345678\n\nこの内容で電話帳に登録します。",
                shadowOf(d).getMessage().toString());
        // Nothing is started before the user confirms.
        assertNull(shadowOf(a).getNextStartedActivity());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After OK, the fields go to the contacts app as an insert-or-edit of a contact item.
        Intent insert = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, insert.getType());
        assertEquals("山田", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("やまだ", insert.getStringExtra(ContactsContract.Intents.Insert.PHONETIC_NAME));
        assertEquals("0312345678", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        ((EditText) a.findViewById(R.id.Contact_AddPhoneNumber)).setText("0311112222");
        a.findViewById(R.id.Contact_Add_button_Redial).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0311112222", dial.getDataString());
        a.findViewById(R.id.Contact_Add_button_Close).performClick();
        assertTrue(a.isFinishing());
    }
}
