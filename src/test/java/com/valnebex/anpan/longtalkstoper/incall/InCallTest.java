/*
 * Robolectric tests that feed CallService real android.telecom.Call objects through its own
 * onCallAdded, onCallRemoved and state callbacks, then check what CallManager, notification 901,
 * CallActivity, LockDisplayDialPopup, toasts and shared preferences show. Each Call gets a
 * dynamic-proxy adapter that records every command telecom is asked for as "method callId" in the
 * telecom list, so answers, rejects and disconnects are asserted as plain strings. setUp clears
 * the carrier override and the process-wide current call, installs an empty contacts provider and
 * creates a fresh service. The add and remove helpers follow telecom's order: the service's call
 * list first, then the callback.
 */
package com.valnebex.anpan.longtalkstoper.incall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.ParcelableCall;
import android.telecom.Phone;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.internal.telecom.IInCallAdapter;
import com.valnebex.anpan.longtalkstoper.CommonOriginalUtili;
import com.valnebex.anpan.longtalkstoper.LockDisplayDialPopup;
import com.valnebex.anpan.longtalkstoper.R;
import com.valnebex.anpan.longtalkstoper.ServiceNotificaionGet;
import com.valnebex.anpan.longtalkstoper.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app as default phone app, driven through CallService's own callbacks with real telecom Calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.CarrierAssets.class)
public class InCallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** What the telecom side was asked to do: "method callId". */
    private final List<String> telecom = new ArrayList<>();
    /**
     * Recreated in every setUp, so no test sees calls or started activities left by another.
     */
    private CallService service;

    @Before
    public void setUp() {
        // A static field on the shadow, cleared so each test starts from the shipped Carrier.txt
        // unless it sets its own text.
        TestSupport.CarrierAssets.carrier = null;
        CallManager.INSTANCE.updateCall(null);   // a process-wide object: no call left from another test
        TestSupport.installContacts();
        // Only create() runs; the tests drive the service through its in-call callbacks, never
        // through startCommand.
        service = Robolectric.buildService(CallService.class).create().get();
    }

    /** A telecom Call for number 0312345678 in the given state, whose commands are recorded. */
    private Call call(String id, int state) {
        return call(id, state, Uri.parse("tel:0312345678"));
    }

    private Call call(String id, int state, Uri handle) {
        // Each adapter method is recorded as its name plus its first argument, which for
        // answerCall, rejectCall and disconnectCall is the call id; returning null suits those
        // void methods.
        IInCallAdapter adapter = (IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (p, m, a) -> {
                    telecom.add(m.getName() + " " + a[0]);
                    return null;
                });
        // The Call constructor is hidden, so it is reached by reflection with a null Phone and the
        // app's package name.
        Call call = ReflectionHelpers.callConstructor(Call.class, ClassParameter.from(Phone.class, null),
                ClassParameter.from(String.class, id), ClassParameter.from(InCallAdapter.class, new InCallAdapter(adapter)),
                ClassParameter.from(String.class, app.getPackageName()), ClassParameter.from(int.class, 35));
        // Details come from a ParcelableCall with empty lists for canned SMS responses, child
        // calls and conferenceable calls; the handle may be null, as for a withheld number.
        shadowOf(call).setDetails(Call.Details.createFromParcelableCall(new ParcelableCall.ParcelableCallBuilder()
                .setId(id).setState(state).setHandle(handle).setCannedSmsResponses(new ArrayList<>())
                .setChildCallIds(new ArrayList<>()).setConferenceableCallIds(new ArrayList<>()).createParcelableCall()));
        // The state is set on the shadow as well, so getState() agrees with the details.
        shadowOf(call).setState(state);
        return call;
    }

    /** Telecom adds the call to the phone's list, then tells the service. */
    private Call add(String id, int state) {
        return add(call(id, state));
    }

    /**
     * addCall comes first so the service's call list already holds the call when onCallAdded runs,
     * as on a device.
     */
    private Call add(Call call) {
        shadowOf(service).addCall(call);
        service.onCallAdded(call);
        return call;
    }

    private void remove(Call call) {
        shadowOf(service).removeCall(call);
        service.onCallRemoved(call);
    }

    /**
     * The shadow state is updated before the callbacks fire so they read the new state; idling the
     * main looper then runs any work they posted before the test asserts.
     */
    private static void change(Call call, int state) {
        shadowOf(call).setState(state);
        shadowOf(call).triggerStateChanged(state);
        ShadowLooper.idleMainLooper();
    }

    private Notification notification() {
        // Returns null once notification 901 is cancelled, which the tests use to check that the
        // call notification is gone.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(901);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void incomingCallAnsweredAndEndedThroughCallActivity() {
        // Stored with hyphens while the call's handle has none, so the shown name proves the
        // lookup matches across that formatting.
        TestSupport.addContact("山田太郎", "03-1234-5678");
        Call call = add("c1", Call.STATE_RINGING);
        assertSame(call, CallManager.INSTANCE.retCurrentCall());
        assertEquals("RINGING", notification().extras.getString(Notification.EXTRA_TITLE));
        new CommonOriginalUtili().CommonSendNotification2(app, "RINGING", 0);   // after the low channel above: still heads-up
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Looks up the channel of notification 203 and requires high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(shadowOf(nm).getNotification(203).getChannelId()).getImportance());
        Intent screen = shadowOf(service).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), screen.getComponent().getClassName());
        // The screen is started from the service, not from an activity, so it needs a new task.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, screen).setup();
        CallActivity a = controller.get();
        assertEquals("山田太郎", text(a, R.id.textViewName));
        assertEquals("0312345678", text(a, R.id.textViewPhone));
        assertEquals("着信中...", text(a, R.id.textSeekStatus));
        a.findViewById(R.id.answerbutton).performClick();
        // Exactly one command: the answer for c1, nothing else sent to telecom.
        assertEquals(List.of("answerCall c1"), telecom);

        change(call, Call.STATE_ACTIVE);
        assertEquals("通話中", text(a, R.id.textSeekStatus));
        assertEquals(View.GONE, a.findViewById(R.id.answerbutton).getVisibility());
        assertEquals("ACTIVE", notification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefResetCallFlg", false));
        // The main looper has not been advanced past the moment of answering, so the timer still
        // reads zero.
        assertEquals("00:00", text(a, R.id.textViewTimer));
        // Asking to bring the call to the foreground starts CallActivity again.
        service.onBringToForeground(false);
        assertEquals(CallActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.hungbutton).performClick();
        assertEquals("disconnectCall c1", telecom.get(1));
        // Disconnecting sets the end status, cancels notification 901 and finishes the screen;
        // only the later remove clears the current call.
        change(call, Call.STATE_DISCONNECTED);
        assertEquals("通話終了", text(a, R.id.textSeekStatus));
        assertNull(notification());
        assertTrue(a.isFinishing());
        remove(call);
        assertNull(CallManager.INSTANCE.retCurrentCall());
        controller.pause().stop().destroy();
    }

    @Test
    public void lockScreenPopupAnswersEndsAndCloses() {
        // With the keyguard locked, CallActivity opens the lock-screen popup carrying the caller's
        // number.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        Call call = add("c1", Call.STATE_RINGING);
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, shadowOf(service).getNextStartedActivity()).setup();
        CallActivity a = screen.get();
        Intent popup = shadowOf(a).getNextStartedActivity();
        assertEquals(LockDisplayDialPopup.class.getName(), popup.getComponent().getClassName());
        assertEquals("0312345678", popup.getStringExtra("getPhonenumber"));

        // Three popups are built from the same intent so each button is tried on a fresh one:
        // close sends no command, answer sends answerCall and returns to CallActivity, hang-up on
        // a ringing call sends rejectCall.
        LockDisplayDialPopup closed = Robolectric.buildActivity(LockDisplayDialPopup.class, popup).setup().get();
        assertEquals("0312345678", text(closed, R.id.popup_dialog_txtDispName));
        closed.findViewById(R.id.popup_dialog_close_button).performClick();
        assertTrue(closed.isFinishing());
        assertTrue(telecom.isEmpty());

        LockDisplayDialPopup answered = Robolectric.buildActivity(LockDisplayDialPopup.class, popup).setup().get();
        answered.findViewById(R.id.popup_dialog_Answer_button).performClick();
        assertEquals(List.of("answerCall c1"), telecom);
        assertEquals(CallActivity.class.getName(), shadowOf(answered).getNextStartedActivity().getComponent().getClassName());
        assertTrue(answered.isFinishing());

        LockDisplayDialPopup hungUp = Robolectric.buildActivity(LockDisplayDialPopup.class, popup).setup().get();
        hungUp.findViewById(R.id.popup_dialog_Hangup_button).performClick();
        assertEquals("rejectCall c1", telecom.get(1));
        assertTrue(hungUp.isFinishing());

        // a popup still open when the call ends is closed by the call screen
        LockDisplayDialPopup open = Robolectric.buildActivity(LockDisplayDialPopup.class, popup).setup().get();
        change(call, Call.STATE_DISCONNECTED);
        assertTrue(open.isFinishing());
        assertTrue(a.isFinishing());
        screen.destroy();   // as the platform does after finish: the screen leaves CallManager
    }

    @Test
    public void redialAfterDisconnectOnlyAsDefaultDialerWithCarrier() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("prefReDialOriginalDialer", true).commit();
        // another app is the default dialer: nothing
        ShadowTelecomManager telecomManager = shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE));
        // With another package as default dialer, no redial toast appears even after four seconds
        // of idling.
        telecomManager.setDefaultDialerPackage("com.android.dialer");
        change(add("c1", Call.STATE_DIALING), Call.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(ShadowToast.getLatestToast());

        telecomManager.setDefaultDialerPackage(app.getPackageName());
        // For both the shipped Carrier.txt and an overridden carrier text, the toast and the
        // BootFromAutoRegial flag appear; only the overridden text leads to a redial.
        for (String carrier : new String[]{null, "AMAZON"}) {   // null: the shipped Carrier.txt
            TestSupport.CarrierAssets.carrier = carrier;
            ShadowToast.reset();
            Call call = add("c2", Call.STATE_DIALING);
            shadowOf(app).clearNextStartedActivities();   // the call screen
            change(call, Call.STATE_DISCONNECTED);
            assertEquals("3秒後に自動でリダイヤルされます", ShadowToast.getTextOfLatestToast());
            // The flag is still false at 2900 ms and true once the clock reaches 3000 ms, so the
            // redial runs exactly three seconds after the disconnect.
            ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
            assertFalse(prefs.getBoolean("BootFromAutoRegial", false));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue(prefs.getBoolean("BootFromAutoRegial", false));
            Intent redial = shadowOf(app).getNextStartedActivity();
            if (carrier == null) {
                assertNull(redial);
            } else {
                // The redial calls the same tel URI straight away in a new task.
                assertEquals(Intent.ACTION_CALL, redial.getAction());
                assertEquals("tel:0312345678", redial.getDataString());
                assertTrue((redial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            }
            // Cleared so the next iteration again sees false before three seconds pass.
            prefs.edit().remove("BootFromAutoRegial").commit();
        }
    }

    /** A withheld number (no handle) is published, shown without a number, and not redialled. */
    @Test
    public void withheldNumberCall() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefReDialOriginalDialer", true).commit();
        shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE)).setDefaultDialerPackage(app.getPackageName());
        TestSupport.CarrierAssets.carrier = "AMAZON";
        // A null handle makes a call with no number; it still becomes current.
        Call call = add(call("h", Call.STATE_RINGING, null));
        assertSame(call, CallManager.INSTANCE.retCurrentCall());
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, shadowOf(service).getNextStartedActivity()).setup();
        assertEquals("", text(screen.get(), R.id.textViewName));
        change(call, Call.STATE_DISCONNECTED);
        screen.destroy();
        // Advances past the three-second redial delay; even with the pref, default-dialer role and
        // carrier text set, no redial activity is started.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callManagerRejectsOrDisconnectsAndHandsOver() {
        // a call already active when added is disconnected at once and never becomes current
        Call active = add("a", Call.STATE_ACTIVE);
        assertEquals(List.of("disconnectCall a"), telecom);
        assertNull(CallManager.INSTANCE.retCurrentCall());
        assertNull(shadowOf(service).getNextStartedActivity());
        remove(active);

        // An outgoing call goes from CONNECTING to DIALING, which updates the notification title.
        Call outgoing = add("o", Call.STATE_CONNECTING);
        change(outgoing, Call.STATE_DIALING);
        assertEquals("DIALING", notification().extras.getString(Notification.EXTRA_TITLE));
        // A ringing call added during the outgoing one becomes current.
        Call waiting = add("w", Call.STATE_RINGING);
        assertSame(waiting, CallManager.INSTANCE.retCurrentCall());
        // cancelCall on a ringing call rejects it rather than disconnecting it.
        CallManager.INSTANCE.cancelCall();
        assertEquals("rejectCall w", telecom.get(1));
        // DISCONNECTING already cancels the notification, before the call is removed.
        change(waiting, Call.STATE_DISCONNECTING);
        assertNull(notification());
        remove(waiting);
        // After the waiting call is removed, the outgoing call is current again.
        assertSame(outgoing, CallManager.INSTANCE.retCurrentCall());

        // the notification's end-call action reaches CallManager through ServiceNotificaionGet (901)
        change(outgoing, Call.STATE_ACTIVE);
        Notification.Action end = notification().actions[0];
        assertEquals("通話終了", end.title.toString());
        // The action's PendingIntent targets ServiceNotificaionGet; its saved intent is delivered
        // to a freshly built service by startCommand.
        Intent action = shadowOf(end.actionIntent).getSavedIntent();
        assertEquals(ServiceNotificaionGet.class.getName(), action.getComponent().getClassName());
        Robolectric.buildService(ServiceNotificaionGet.class, action).create().startCommand(0, 1);
        // The third recorded command shows the action disconnected the active outgoing call.
        assertEquals("disconnectCall o", telecom.get(2));
        remove(outgoing);
        assertNull(CallManager.INSTANCE.retCurrentCall());
    }
}
