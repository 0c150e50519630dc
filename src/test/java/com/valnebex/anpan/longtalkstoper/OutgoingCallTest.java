/*
 * Drives the outgoing-call path end to end, under a Japanese locale so the asserted strings match.
 * A NEW_OUTGOING_CALL broadcast stores the number and start time and starts SimpleService; start()
 * backdates that time and runs the service to its first tick. The service ticks from a real thread
 * that posts to the main looper, so tick() waits for a post and then idles. Results are read from
 * the overlay view held by the WindowManager shadow, spoken text, tones, the vibration pattern,
 * notifications, the TalkHistory table, CountingTelecom's hang-up count and a proxy that records
 * in-call adapter calls. setUp resets the database, the counter, the overlay grant, the default
 * dialer and preferences; tearDown destroys the running service and clears CallManager's call.
 */
package com.valnebex.anpan.longtalkstoper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.Phone;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import com.android.internal.telecom.IInCallAdapter;
import com.valnebex.anpan.longtalkstoper.incall.CallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Outgoing calls, the call timer SimpleService, its notification actions and the follow-up dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP", shadows = TestSupport.CountingTelecom.class)
public class OutgoingCallTest {
    private static final String NUMBER = "0312345678";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Method names called on the fake in-call adapter; a hang-up through CallManager shows up as
     * "disconnectCall".
     */
    private final List<String> adapterCalls = new ArrayList<>();
    /**
     * Destroyed in tearDown; tests that destroy it themselves set it to null to avoid a second
     * destroy.
     */
    private ServiceController<SimpleService> running;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        TestSupport.CountingTelecom.ended = 0;
        // The overlay grant lets the service add its overlay view; overlayButtons turns it off at
        // the end.
        ShadowSettings.setCanDrawOverlays(true);
        // Another package is the default dialer, so this app is not unless autoHangUpPaths makes
        // it so.
        dialer("com.android.dialer");
        // oldPrefClear: MainActivity's first start has migrated the old keys; ticks every 100 ms.
        sp.edit().putBoolean("oldPrefClear", true).putInt("prfCheckBetween", 100).commit();
    }

    private void dialer(String pkg) {
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(pkg);
    }

    @After
    public void tearDown() {
        if (running != null) running.destroy();
        // CallManager.INSTANCE is static, so an active call left here would reach the next test.
        CallManager.INSTANCE.updateCall(null);
    }

    /** NEW_OUTGOING_CALL as Android sends it, ordered through the manifest's receivers; the service it started or null. */
    private Intent dial(String number) {
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null);
        ShadowLooper.idleMainLooper();
        // Pops the started service, or returns null when the receivers started none, so each dial
        // sees only its own start.
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the started service for a call that began elapsedMs ago, up to its first tick. */
    private SimpleService start(Intent service, long elapsedMs) throws Exception {
        // Backdating makes the first tick see that much talk time; 9000 gives a counter of at
        // least 9 s.
        sp.edit().putLong("callStartTime", System.currentTimeMillis() - elapsedMs).commit();
        running = Robolectric.buildService(SimpleService.class, service).create().startCommand(0, 1);
        tick();
        return running.get();
    }

    /** Waits for the timer's real thread to post a tick (every 100 ms), then runs what it posted on the main looper. */
    private static void tick() throws InterruptedException {
        // Waits up to 500 × 10 ms = 5 s while nothing is queued; if no tick arrives in that time
        // it goes on and later assertions fail.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        ShadowLooper.idleMainLooper();
    }

    private View overlay() {
        // The first view added to the window manager is the overlay; null once it has been removed
        // or never added.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        return views.isEmpty() ? null : views.get(0);
    }

    private String shown(int id) {
        return ((TextView) overlay().findViewById(id)).getText().toString();
    }

    private List<String> spoken() {
        // The service's speech engine, which is the latest one created.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** Presses a notification action as Android delivers it: the PendingIntent starts ServiceNotificaionGet. */
    private void press(Notification n, String title) throws Exception {
        // Sends every action with that title; the effect on the timer shows only on a later tick.
        for (Notification.Action a : n.actions) {
            if (a.title.toString().equals(title)) a.actionIntent.send();
        }
        Intent in = shadowOf(app).getNextStartedService();
        assertEquals(ServiceNotificaionGet.class.getName(), in.getComponent().getClassName());
        Robolectric.buildService(ServiceNotificaionGet.class, in).create().startCommand(0, 1);
    }

    private Cursor lastHistoryRow() {
        // Newest row first (by no, descending); tests read columns 0 to 5 in the order selected.
        Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(
                "select StartTime, EndTime, DialNumber, OverRanTime, SettingHungTime, FreeNumberFLG from TBL_TalkHistory order by no desc", null);
        assertTrue(c.moveToFirst());
        return c;
    }

    /** An active call as CallService hands it to CallManager; adapter calls are recorded. */
    private Call activeCall() {
        // Every call on the adapter is recorded by method name and returns null.
        IInCallAdapter iad = (IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IInCallAdapter.class},
                (p, m, a) -> { adapterCalls.add(m.getName()); return null; });
        // The Call constructor is hidden, so it is called by reflection with a null Phone and the
        // recording adapter.
        Call call = ReflectionHelpers.callConstructor(Call.class, ClassParameter.from(Phone.class, null),
                ClassParameter.from(String.class, "id1"), ClassParameter.from(InCallAdapter.class, new InCallAdapter(iad)),
                ClassParameter.from(String.class, "pkg"), ClassParameter.from(int.class, 35));
        shadowOf(call).setState(Call.STATE_ACTIVE);
        return call;
    }

    /** The broadcast stores the number and start time and starts the timer, except for the exempt numbers. */
    @Test
    public void outgoingCallStartsTimerUnlessExempt() {
        // Set beforehand to show that the broadcast clears it.
        sp.edit().putBoolean("isBluetoothConnected", true).commit();
        long before = System.currentTimeMillis();
        Intent service = dial(NUMBER);
        assertEquals(SimpleService.class.getName(), service.getComponent().getClassName());
        assertFalse(sp.getBoolean("isBluetoothConnected", true));
        assertEquals(NUMBER, sp.getString("prefCallPhoneNumber", ""));
        assertTrue(sp.getLong("callStartTime", 0) >= before);

        // A white-list prefix of type "1". With the free-dial and white-dial opt-outs on, the two
        // free-dial prefixes, the three short numbers and this prefix start no service, yet each
        // number is still stored.
        new longtalk_common().insertTBL_WhiteList("0398", "白", app, "1");
        sp.edit().putBoolean("prefFreeDialNonAlert", true).putBoolean("prefWhiteDialNonAlert", true).commit();
        for (String exempt : new String[]{"0120123456", "0800123456", "110", "118", "119", "0398765432"}) {
            assertNull(exempt, dial(exempt));
            assertEquals(exempt, sp.getString("prefCallPhoneNumber", ""));
        }
        // With prefEmagencyDialNonAlert off a short number starts the timer; with
        // prefBootConditions on a free-dial number does too.
        sp.edit().putBoolean("prefEmagencyDialNonAlert", false).commit();
        assertNotNull(dial("110"));
        sp.edit().putBoolean("prefEmagencyDialNonAlert", true).putBoolean("prefBootConditions", true).commit();
        assertNotNull(dial("0120123456"));

        // With the program off no service starts and the number is not even stored: the last
        // stored value stays.
        sp.edit().putBoolean("prefProgramEnabled", false).commit();
        assertNull(dial(NUMBER));
        assertEquals("0120123456", sp.getString("prefCallPhoneNumber", ""));
    }

    /** A call past its limits is shown, alerted once, hung up through TelecomManager, followed up and logged. */
    @Test
    public void timedCallAlertsHangsUpFollowsUpAndLogs() throws Exception {
        // With this grant the hang-up goes through TelecomManager and is counted by
        // CountingTelecom.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        // Alert at 5 s and hang-up at 8 s: with 9 s already elapsed both have passed by the first
        // tick.
        sp.edit().putInt("prefAlertSec1", 5).putInt("prefFinCallSec1", 8).putBoolean("prefDispTalkPhonenumber", true)
                .putBoolean("prefTextToSpeech", true).putBoolean("prefRingtone", true).putBoolean("prefLinkingEnabled", true)
                .putBoolean("prefReDialShow", true).putInt("prefFinAction", 2).commit();
        SimpleService s = start(dial(NUMBER), 9000);
        long startTime = sp.getLong("callStartTime", 0);

        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("通話時間タイマー", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        List<String> actions = new ArrayList<>();
        for (Notification.Action a : n.actions) actions.add(a.title.toString());
        assertEquals(Arrays.asList("リセット", "監視終了", "通知切替", "終話切替"), actions);
        // The counter reads mm:ss, so substring(3) keeps the seconds: "00:09" gives 9. The upper
        // bound is the real time elapsed, which only holds under a minute.
        int sec = Integer.parseInt(shown(R.id.txtserviceCountTime).substring(3));
        assertTrue(sec >= 9 && sec <= (System.currentTimeMillis() - startTime) / 1000);
        assertEquals(NUMBER, shown(R.id.txtserviceCallnumber));

        assertEquals(1, spoken().size());
        // Spoken once: the seconds padded to two characters with a space, then the unit.
        assertTrue(spoken().get(0), spoken().get(0).matches("[ 1-5]\\d秒"));
        assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(ShadowLog.getLogsForTag("SendNotification").get(0).msg.contains("通話時間1通知"));
        // Default pattern: 1000 ms on, 500 off, 1000 on.
        assertArrayEquals(new long[]{0, 1000, 500, 1000}, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getPattern());
        assertTrue(TestSupport.CountingTelecom.ended >= 1);
        assertTrue(shadowOf(s).isStoppedBySelf());
        // With prefFinAction 2 the follow-up is the dialog activity carrying the number.
        Intent follow = shadowOf(app).getNextStartedActivity();
        assertEquals(FinActionDialogActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals(NUMBER, follow.getStringExtra("CallPhoneNumber"));

        // Destroying writes the history row and removes the overlay.
        running.destroy();
        running = null;
        assertNull(overlay());
        Cursor row = lastHistoryRow();
        assertEquals(startTime, row.getLong(0));
        assertTrue(row.getLong(1) >= startTime + 9000);
        assertEquals(NUMBER, row.getString(2));
        // Overrun is about 9 s elapsed minus the 8 s limit, so about 1 s, plus any tick delay.
        // Column 4 holds the limit used and column 5 the free-dial flag.
        assertTrue(row.getLong(3) >= 1000 && row.getLong(3) < 10000);
        assertEquals(8, row.getInt(4));
        assertEquals(0, row.getInt(5));
    }

    /** As default dialer the call ends through CallManager (also from the 901 notice); refused elsewhere, the service survives. */
    @Test
    public void autoHangUpPaths() throws Exception {
        sp.edit().putInt("prefFinCallSec1", 5).commit();
        // The broadcast runs before this app becomes default dialer; the active call is then
        // handed to CallManager.
        Intent service = dial(NUMBER);
        dialer(app.getPackageName());
        CallManager.INSTANCE.updateCall(activeCall());
        SimpleService s = start(service, 6000);
        // As default dialer the call ends through the adapter, and TelecomManager's hang-up is
        // never used.
        assertTrue(adapterCalls.contains("disconnectCall"));
        assertEquals(0, TestSupport.CountingTelecom.ended);
        assertTrue(shadowOf(s).isStoppedBySelf());
        running.destroy();

        // Not the default dialer, the platform's ITelephony without endCall and no ANSWER_PHONE_CALLS: nothing ends the call, nothing crashes,
        // the user is told (notice 801), and the in-call notice's end-call button still sends 901.
        dialer("com.android.dialer");
        adapterCalls.clear();
        s = start(service, 6000);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(801));
        assertEquals(0, TestSupport.CountingTelecom.ended);
        assertTrue(adapterCalls.isEmpty());

        // Posts an in-call notice with id 7. Its end-call action still disconnects through
        // CallManager, which holds the active call, so exactly one adapter call is recorded.
        new CommonOriginalUtili().CommonSendNotification(app, "通話中", 7);
        press(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7), "通話終了");
        assertEquals(Arrays.asList("disconnectCall"), adapterCalls);
    }

    /** The four notification actions steer the running timer on its next tick; 801 asks to change the default dialer. */
    @Test
    public void notificationActionsSteerTheTimer() throws Exception {
        // Both switches start off and the 60 s limit is far away, so 9 s neither speaks nor ends
        // the call.
        sp.edit().putInt("prefAlertSec1", 5).putInt("prefFinCallSec1", 60).putBoolean("prefTextToSpeech", true)
                .putBoolean("prefAlertBootStatus", false).putBoolean("prefFinCallBootStatus", false).commit();
        SimpleService s = start(dial(NUMBER), 9000);
        ToggleButton alert = overlay().findViewById(R.id.btnAlert);
        ToggleButton finCall = overlay().findViewById(R.id.btnFinCall);
        assertFalse(alert.isChecked());
        assertTrue(spoken().isEmpty());
        Notification n = shadowOf(s).getLastForegroundNotification();

        // Each action only changes preferences, and the timer applies them on its next tick, hence
        // two ticks.
        press(n, "通知切替");
        press(n, "終話切替");
        tick();
        tick();
        assertEquals(1, sp.getInt("prefAlertFlg", 0));
        assertEquals(1, sp.getInt("prefFinCallFlg", 0));
        assertTrue(alert.isChecked());
        assertTrue(finCall.isChecked());
        assertEquals("the alert passed while off fires now, once", 1, spoken().size());

        press(n, "リセット");
        tick();
        assertEquals("00:03", shown(R.id.txtserviceCountTime));
        // The reset writes a new history row starting at the new callStartTime and clears
        // prefResetCallFlg.
        assertEquals(sp.getLong("callStartTime", 0), lastHistoryRow().getLong(0));
        assertFalse(sp.getBoolean("prefResetCallFlg", true));
        // About 3 s after the reset plus 2.1 s of sleep passes the 5 s alert, so it fires a second
        // time.
        Thread.sleep(2100);
        tick();
        assertEquals("alert re-armed by the reset", 2, spoken().size());
        assertFalse(shadowOf(s).isStoppedBySelf());

        // Stopping monitoring stops the service, releases the wake lock and clears
        // notifiaction_FinishService.
        press(n, "監視終了");
        tick();
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(sp.getBoolean("notifiaction_FinishService", true));

        // Posts notice 801 directly; its action opens the change-default-dialer screen naming this
        // package.
        new CommonOriginalUtili().CommonSendNotificationErrorAutoHungUp(app, "自動終話できませんでした", 801);
        press(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(801), "通話アプリの変更");
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, change.getAction());
        assertEquals(app.getPackageName(), change.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME));
    }

    /** The overlay's buttons (expanded layout); without the overlay grant the permission screen opens instead. */
    @Test
    public void overlayButtons() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        // Expanded layout with the manual hang-up button shown.
        sp.edit().putBoolean("prebuttonExpansion_key", true).putBoolean("prefDispManualHungUpBtn", true).commit();
        SimpleService s = start(dial(NUMBER), 6000);
        View o = overlay();
        Button hide = o.findViewById(R.id.buttonhide);
        // The hide button toggles its label between ">" and "<" and hides the counter while
        // collapsed.
        hide.performClick();
        assertEquals(">", hide.getText().toString());
        assertEquals(View.GONE, o.findViewById(R.id.txtserviceCountTime).getVisibility());
        hide.performClick();
        assertEquals("<", hide.getText().toString());
        assertEquals(View.VISIBLE, o.findViewById(R.id.btnserviceManualHungUp).getVisibility());

        o.findViewById(R.id.btnserviceReset).performClick();
        // The reset button sets callStartTime to now and writes a new history row that starts
        // then.
        assertEquals("00:00", shown(R.id.txtserviceCountTime));
        assertTrue(System.currentTimeMillis() - sp.getLong("callStartTime", 0) < 1000);
        assertEquals(sp.getLong("callStartTime", 0), lastHistoryRow().getLong(0));

        o.findViewById(R.id.btnAlert).performClick();
        o.findViewById(R.id.btnFinCall).performClick();
        // Reading with default 1 proves both flags were written as 0 by the clicks.
        assertEquals(0, sp.getInt("prefAlertFlg", 1));
        assertEquals(0, sp.getInt("prefFinCallFlg", 1));

        o.findViewById(R.id.btnserviceSetting).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Finishing stops the service without hanging up; the overlay is still there, and its
        // manual hang-up button ends the call once.
        o.findViewById(R.id.btnservicefin).performClick();
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertEquals(0, TestSupport.CountingTelecom.ended);
        o.findViewById(R.id.btnserviceManualHungUp).performClick();
        assertEquals(1, TestSupport.CountingTelecom.ended);
        running.destroy();

        // Without the overlay grant the service adds no view, opens the permission screen, stops
        // itself and releases its wake lock.
        ShadowSettings.setCanDrawOverlays(false);
        s = start(dial(NUMBER), 0);
        assertNull(overlay());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The follow-up by prefFinAction, and FinActionDialogActivity's redial, SMS and close. */
    @Test
    public void followUpAndDialog() throws Exception {
        sp.edit().putInt("prefFinCallSec1", 5).putString("prfSMSMessage", "折り返します").putBoolean("prefReDialShow", true).commit();
        Intent[] started = new Intent[3];
        // Follow-up 0 dials back, 1 opens an SMS with the stored body, and 2 opens the dialog;
        // each run is 6 s against a 5 s limit.
        for (int action = 0; action < 3; action++) {
            sp.edit().putInt("prefFinAction", action).commit();
            start(dial(NUMBER), 6000);
            running.destroy();
            started[action] = shadowOf(app).getNextStartedActivity();
            // Drains the remaining starts, so the next run's first start is its own follow-up.
            while (shadowOf(app).getNextStartedActivity() != null) { }
        }
        assertEquals(Intent.ACTION_DIAL, started[0].getAction());
        assertEquals("tel:" + NUMBER, started[0].getDataString());
        assertEquals(Intent.ACTION_SENDTO, started[1].getAction());
        assertEquals("sms:" + NUMBER, started[1].getDataString());
        assertEquals("折り返します", started[1].getStringExtra("sms_body"));

        // The dialog from the third run, fully set up so its buttons respond.
        FinActionDialogActivity d = Robolectric.buildActivity(FinActionDialogActivity.class, started[2]).setup().get();
        assertEquals("番号「" + NUMBER + "」への操作を選択してください", ((TextView) d.findViewById(R.id.message)).getText().toString());
        d.findViewById(R.id.ReDial_button).performClick();
        Intent redial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, redial.getAction());
        assertEquals("tel:" + NUMBER, redial.getDataString());
        d.findViewById(R.id.sendSMS_button).performClick();
        Intent sms = shadowOf(d).getNextStartedActivity();
        assertEquals("sms:" + NUMBER, sms.getDataString());
        assertEquals("折り返します", sms.getStringExtra("sms_body"));
        d.findViewById(R.id.close_button).performClick();
        assertTrue(d.isFinishing());

        // With prefReDialShow off a timed-out call starts no follow-up.
        sp.edit().putBoolean("prefReDialShow", false).commit();
        start(dial(NUMBER), 6000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The rules: thresholds clamp at 5 s, several alerts in one tick with the custom pattern, the family-list limit, free dial. */
    @Test
    public void thresholdsClampsAndFamilyTime() throws Exception {
        // Alerts at 1 s and 2 s and a 1 s hang-up are all raised to 5 s. At 2 s nothing happens;
        // at 5.5 s both alerts fire in the same tick and the call ends.
        sp.edit().putInt("prefAlertSec1", 1).putBoolean("prefVib3Enabled", true).putInt("prefAlertSec3", 2)
                .putBoolean("prefVib3Pattern", false).putString("pref_Vib1_miliSec3", "700").putInt("prefFinCallSec1", 1)
                .putBoolean("prefTextToSpeech", true).putBoolean("prefAutoFinTimeViblation", false).commit();
        Intent service = dial(NUMBER);
        SimpleService s = start(service, 2000);
        assertEquals(Arrays.asList(), spoken());
        assertFalse(shadowOf(s).isStoppedBySelf());
        running.destroy();
        s = start(service, 5500);
        assertEquals(2, spoken().size());
        // The custom pattern starts 700 ms on, 350 off, 500 on, followed by zeros.
        assertArrayEquals(new long[]{0, 700, 350, 500, 0, 0, 0, 0, 0, 0}, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getPattern());
        assertTrue(shadowOf(s).isStoppedBySelf());
        running.destroy();

        // A family entry (type "2") for prefix 0312 matches NUMBER. Its 100 s limit replaces the
        // global one, so at 9 s the call goes on, with a toast, a red counter and 100 logged as
        // the limit.
        new longtalk_common().insertTBL_WhiteList("0312", "家族", app, "2");
        sp.edit().putBoolean("prefFamilyChargeListNonAlert", true).putInt("prefFinCallSecHungUp", 100).commit();
        s = start(dial(NUMBER), 9000);
        assertFalse(shadowOf(s).isStoppedBySelf());
        assertEquals("特定終話時間適用連絡先", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, ((TextView) overlay().findViewById(R.id.txtserviceCountTime)).getCurrentTextColor());
        running.destroy();
        assertEquals(100, lastHistoryRow().getInt(4));

        // With prefBootConditions on a free-dial number starts the timer, but hang-up stays off
        // and the row is flagged as free dial.
        sp.edit().putBoolean("prefBootConditions", true).putBoolean("prefFreeDialNonAlert", true).commit();
        s = start(dial("0120123456"), 9000);
        assertFalse(shadowOf(s).isStoppedBySelf());
        assertEquals(0, sp.getInt("prefFinCallFlg", 1));
        running.destroy();
        running = null;
        assertEquals(1, lastHistoryRow().getInt(5));
    }
}
