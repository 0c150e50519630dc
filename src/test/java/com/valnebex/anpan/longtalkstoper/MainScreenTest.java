/*
 * Tests MainActivity's startup branches: the permission requests and the dialogs that follow them,
 * first-run warnings, extras and preference flags, tel links, and routing to guide screens by
 * carrier asset or manufacturer. They also cover the dial confirmation screen and the review
 * request. started() drains the activities recorded as started, sets permission requests aside in
 * permissionRequest, and returns the other screens. answer() replays that saved request with
 * chosen results, so at least one started() must run before it. The default preferences, the
 * carrier in TestSupport.CarrierAssets and Build.MANUFACTURER are shared state, and restore()
 * resets the last two after each test.
 */
package com.valnebex.anpan.longtalkstoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The main screen, the first-run guides, the dial confirmation and the review request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.CarrierAssets.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activities read the keys the tests write here, and the tests check the keys the
     * activities write.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Captured at construction so restore() can put back the value that tests overwrite by
     * reflection.
     */
    private final String manufacturer = Build.MANUFACTURER;


    /**
     * Resets the two static values the tests change, so a carrier or manufacturer set in one test
     * cannot steer the next.
     */
    @After
    public void restore() {
        TestSupport.CarrierAssets.carrier = null;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /**
     * Runs only onCreate, not the full lifecycle, then idles the main looper so dialogs and starts
     * posted from onCreate have happened before any assertion.
     */
    private static <T extends Activity> T create(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).create().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Extra key under which a recorded permission request carries the names it asked for; answer()
     * echoes it back.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * Stays null until started() meets a permission request; answer() dereferences it.
     */
    private Intent permissionRequest;

    /** Screens started since the last call, oldest first; the latest permission request is kept aside. */
    private List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        Intent latest = null;
        // Robolectric hands back the newest start first, so inserting at index 0 restores start
        // order, and the first permission request met is the newest one.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) out.add(0, i);
            else if (latest == null) latest = i;
        }
        // Keeps the earlier request when none came this time, so answer() can replay it again.
        if (latest != null) permissionRequest = latest;
        return out;
    }

    /**
     * Fails with the list's text if more than one ordinary screen was started; returns null when
     * none was.
     */
    private Intent next() {
        List<Intent> l = started();
        assertTrue(l.toString(), l.size() <= 1);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The system's answer to the last permission request, delivered as Android delivers it. */
    private void answer(Activity a, int... results) {
        // The result data carries the requested names plus one int per name; 0 is
        // PERMISSION_GRANTED, so new int[9] answers that all nine were granted.
        Intent data = new Intent().putExtra(NAMES, permissionRequest.getStringArrayExtra(NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(a).receiveResult(permissionRequest, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    private static List<AlertDialog> dialogs(String title) {
        List<AlertDialog> out = new ArrayList<>();
        // ShadowDialog keeps every dialog ever shown, so counts only grow within a test;
        // String.valueOf turns a missing title into "null".
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) out.add((AlertDialog) d);
        }
        return out;
    }

    private static int shown(String title) {
        return dialogs(title).size();
    }

    private static AlertDialog last(String title) {
        List<AlertDialog> l = dialogs(title);
        // Newest dialog with that title; an empty list throws here, failing the test.
        return l.get(l.size() - 1);
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idles so that whatever the click posts, a new dialog or a started screen, is visible to
        // the next check.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void permissionDenialShowsNoticeThenPrompts() {
        MainActivity a = create(MainActivity.class, new Intent(app, MainActivity.class));
        // The first start opens no screen; it only asks for permissions, with request code 911 and
        // nine names.
        assertNull(next());
        assertEquals(911, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(9, permissionRequest.getStringArrayExtra(NAMES).length);
        shadowOf(a).receiveResult(permissionRequest, Activity.RESULT_CANCELED, null); // interrupted: empty arrays
        ShadowLooper.idleMainLooper();
        assertNull(next());
        // A cancelled answer brings neither a screen nor a dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // Every entry is granted except the ninth (index 8), which is denied.
        int[] results = new int[9];
        results[8] = PackageManager.PERMISSION_DENIED;
        answer(a, results);
        Intent battery = next();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + app.getPackageName(), battery.getDataString());
        assertTrue(sp.getBoolean("prefDozemodeHiarring", false));

        // Each positive button opens one settings screen and shows the next dialog: app details,
        // then overlay permission, then auto-revoke, then the notice again. next() would fail if a
        // click started two screens.
        click(last("ご注意(権限確認)"), AlertDialog.BUTTON_POSITIVE);
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        click(last("権限確認"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        click(last("Android11以降をご利用の方へ"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, next().getAction());
        // The negative button on the notice stores the opt-out.
        click(last("ご注意(権限確認)"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(sp.getBoolean("neverAlertPermissionCheck", false));

        // Opted out, overlay allowed, auto-revoke exempt, battery screen offered once: nothing more.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(true);
        // Dialogs are counted before the answer, because the shown list still holds the earlier
        // ones.
        int before = ShadowDialog.getShownDialogs().size();
        answer(a, results);
        assertEquals(before, ShadowDialog.getShownDialogs().size());
        assertNull(next());
    }

    @Test
    public void eachPermissionSetMatchesItsResultCheck() {
        MainActivity a = create(MainActivity.class, new Intent(app, MainActivity.class));
        int notices = 0;
        // Set 0 is the request made at startup; sets 1 and 2 are asked for explicitly. Their
        // request codes are 911, 910 and 999, with 9, 7 and 6 names.
        for (int set = 0; set < 3; set++) {
            if (set == 1) a.requestUserPermissionPQ();
            if (set == 2) a.requestUserPermission();
            // Captures the request just made into permissionRequest.
            started();
            assertEquals(new int[]{911, 910, 999}[set], shadowOf(a).getLastRequestedPermission().requestCode);
            int[] results = new int[permissionRequest.getStringArrayExtra(NAMES).length];
            assertEquals(new int[]{9, 7, 6}[set], results.length);
            // An all-granted answer adds no notice, while denying only the last name adds exactly
            // one, so the count reads 1, 2 and 3 after the three sets.
            answer(a, results);
            assertEquals(notices, shown("ご注意(権限確認)"));
            results[results.length - 1] = PackageManager.PERMISSION_DENIED;
            answer(a, results);
            assertEquals(++notices, shown("ご注意(権限確認)"));
        }

        // Grants accumulate from here on. Each request method, called once everything it asks for
        // is held, records no new request, so the same request object stays the latest.
        ShadowActivity.PermissionsRequest last = shadowOf(a).getLastRequestedPermission();
        shadowOf(app).grantPermissions(shadowOf(a).getLastRequestedPermission().requestedPermissions);
        a.requestUserPermission();
        assertSame(last, shadowOf(a).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        a.requestUserPermissionPQ();
        assertSame(last, shadowOf(a).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_SCAN);
        a.requestUserPermissionTIRAMISU();
        assertSame(last, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void firstRunWarningOnlyWhenHangUpOffAndNotSoftBank() {
        String title = app.getString(R.string.MainActivity_firstBoot_Warning_Title);
        MainActivity a = create(MainActivity.class, new Intent(app, MainActivity.class));
        started();
        // With the default preferences no first-run warning appears.
        answer(a, new int[9]);
        assertEquals(0, shown(title));

        // Turning the hang-up switch off makes the warning show on the next permission answer.
        sp.edit().putBoolean("prefFinCallBootStatus", false).commit();
        answer(a, new int[9]);
        assertEquals(1, shown(title));
        // Its positive button stores firstbootWan, and the later answer adds no second warning,
        // since the count stays 1.
        click(last(title), AlertDialog.BUTTON_POSITIVE);
        assertTrue(sp.getBoolean("firstbootWan", false));
        answer(a, new int[9]);
        assertEquals(1, shown(title));

        // Both flags are cleared and this carrier value is set; the trailing newline matches a
        // line read from the asset. The count stays 1, so this carrier gets no warning.
        sp.edit().putBoolean("firstbootWan", false).putBoolean("firstSBboot", false).commit();
        TestSupport.CarrierAssets.carrier = "SB\n";
        MainActivity sb = create(MainActivity.class, new Intent(app, MainActivity.class));
        started();
        answer(sb, new int[9]);
        assertEquals(1, shown(title));
    }

    @Test
    public void kickResetAndStartBoot() {
        // The extra sets prefResetCallFlg, shows a toast and finishes at once.
        MainActivity a = create(MainActivity.class, new Intent(app, MainActivity.class).putExtra("KickReset", true));
        assertTrue(sp.getBoolean("prefResetCallFlg", false));
        assertEquals("リセットを受け付けました", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        sp.edit().putBoolean("StartBoot", true).commit();
        // Full lifecycle this time: StartBoot moves the task to the back and is cleared, so it
        // acts only once.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("通話時間タイマー起動しました", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(b).isTaskMovedToBack());
        assertFalse(sp.getBoolean("StartBoot", true));
    }

    @Test
    public void telLinkWithShippedCarrierGoesToStockDialer() {
        Uri tel = Uri.parse("tel:0312345678");
        // The manifest sends both VIEW and DIAL tel links to MainActivity.
        for (String action : new String[]{Intent.ACTION_VIEW, Intent.ACTION_DIAL}) {
            Intent link = new Intent(action, tel);
            assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        }
        // A link to a main screen already open starts a new one (standard launch mode), whose onCreate handles it.
        Robolectric.buildActivity(MainActivity.class).setup();
        started();
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, tel), 0).activityInfo.launchMode);
        // With no carrier set and permissions not granted, the link is passed on as DIAL with the
        // same URI to a fixed dialer component, and the activity finishes.
        MainActivity a = create(MainActivity.class, new Intent(Intent.ACTION_VIEW, tel));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(tel, dial.getData());
        assertEquals("com.android.dialer/com.android.dialer.DialtactsActivity", dial.getComponent().flattenToString());
        assertTrue(a.isFinishing());

        shadowOf(app).grantPermissions(permissionRequest.getStringArrayExtra(NAMES));
        // From here a start that resolves to no installed activity throws. With permissions
        // granted, the DIAL link ends in a toast and the activity finishes.
        shadowOf(app).checkActivities(true);
        MainActivity b = create(MainActivity.class, new Intent(Intent.ACTION_DIAL, tel));
        assertEquals("発信時は通話時間タイマー以外のアプリを選択ください。", ShadowToast.getTextOfLatestToast());
        assertTrue(b.isFinishing());
    }

    @Test
    public void dialConfirmationShowsContactAndDials() {
        TestSupport.installContacts();
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The photo URI is served as a stream holding an 8x8 PNG, so the confirmation screen can
        // decode a real image.
        Uri photoUri = Uri.parse("content://com.android.contacts/display_photo/1");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photoUri, () -> new ByteArrayInputStream(png.toByteArray()));
        ContentValues row = new ContentValues();
        // The stored number has hyphens and a national prefix while the dialed one is
        // international, so the name on screen proves the lookup matches across formats.
        row.put("data1", "03-1234-5678");
        row.put("display_name", "山田花子");
        row.put("photo_uri", photoUri.toString());
        TestSupport.Contacts.db.insert("data", null, row);

        // With this carrier value tel links go to the confirmation screen, passing the whole tel
        // URI as an extra.
        TestSupport.CarrierAssets.carrier = "amazon\n";
        MainActivity m = create(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+81312345678")));
        Intent confirm = next();
        assertEquals(CallActivitySendDialer.class.getName(), confirm.getComponent().getClassName());
        assertEquals("tel:+81312345678", confirm.getStringExtra("getPhoneNumber"));
        assertTrue(m.isFinishing());

        CallActivitySendDialer d = create(CallActivitySendDialer.class, confirm);
        // The view with id textViewName shows the number and the one with id textViewTimer shows
        // the contact name.
        assertEquals("+81312345678", ((TextView) d.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("山田花子", ((TextView) d.findViewById(R.id.textViewTimer)).getText().toString());
        ImageView photoView = d.findViewById(R.id.imageViewPhoto);
        assertEquals(View.VISIBLE, photoView.getVisibility());
        assertNotNull(photoView.getDrawable());

        // Without CALL_PHONE the call button starts nothing, yet the screen still finishes.
        d.findViewById(R.id.answerbutton).performClick();
        assertNull(next());
        assertTrue(d.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Same intent after granting CALL_PHONE: now it places ACTION_CALL to the same URI.
        d = create(CallActivitySendDialer.class, confirm);
        d.findViewById(R.id.answerbutton).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+81312345678", call.getDataString());
        assertTrue(d.isFinishing());

        TestSupport.CarrierAssets.carrier = null;
        // With no carrier and a number not in contacts, the name line shows placeholder text and
        // the call button starts nothing, even though CALL_PHONE is still granted.
        d = create(CallActivitySendDialer.class, new Intent(app, CallActivitySendDialer.class).putExtra("getPhoneNumber", "tel:0399998888"));
        assertEquals("発信確認...", ((TextView) d.findViewById(R.id.textViewTimer)).getText().toString());
        d.findViewById(R.id.answerbutton).performClick();
        assertNull(next());
        d = create(CallActivitySendDialer.class, confirm);
        // The hang-up button starts nothing and finishes.
        d.findViewById(R.id.hungbutton).performClick();
        assertNull(next());
        assertTrue(d.isFinishing());
    }

    @Test
    public void softBankGuideRoutesByAnswer() {
        // This carrier value sends the first start to the guide screen and finishes the main
        // screen.
        TestSupport.CarrierAssets.carrier = "SB\n";
        MainActivity m = create(MainActivity.class, new Intent(app, MainActivity.class));
        Intent guide = next();
        assertEquals(SBFirstBootActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(m.isFinishing());

        SBFirstBootActivity q = create(SBFirstBootActivity.class, guide);
        // While open, each guide screen stores its own simple class name in BefActivity and sets
        // it to "" when it moves on; the next test resumes from that value.
        assertEquals("SBFirstBootActivity", sp.getString("BefActivity", ""));
        assertTrue(((TextView) q.findViewById(R.id.txtSBReadMessage)).getText().toString().contains("スマ放題ライト"));
        // The first answer button leads to the subscriber screen and clears firstSBboot.
        q.findViewById(R.id.buttonSmaLiteEnable).performClick();
        Intent yes = next();
        assertEquals(SBFirstBootSubscriberActivity.class.getName(), yes.getComponent().getClassName());
        assertFalse(sp.getBoolean("firstSBboot", true));
        assertEquals("", sp.getString("BefActivity", null));
        assertTrue(q.isFinishing());

        SBFirstBootSubscriberActivity s = create(SBFirstBootSubscriberActivity.class, yes);
        // The subscriber screen writes a 240 s alert and a 270 s hang-up limit and turns both on.
        assertEquals(240, sp.getInt("prefAlertSec1", 0));
        assertEquals(270, sp.getInt("prefFinCallSec1", 0));
        assertTrue(sp.getBoolean("prefAlertBootStatus", false) && sp.getBoolean("prefFinCallBootStatus", false));
        assertEquals("SBFirstBootSubscriberActivity", sp.getString("BefActivity", ""));
        s.findViewById(R.id.buttonSBbootSbscDitail).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("", sp.getString("BefActivity", null));
        assertTrue(s.isFinishing());

        // The second button and the third text both lead to the non-subscriber screen.
        for (int answer : new int[]{R.id.buttonSmaLiteDisabled, R.id.txtSmaLiteUnKnown}) {
            create(SBFirstBootActivity.class, guide).findViewById(answer).performClick();
            Intent no = next();
            assertEquals(SBFirstBootNonSubscriberActivity.class.getName(), no.getComponent().getClassName());
            // The hang-up switch is set on first, to show the non-subscriber screen turns it off
            // while setting a 1200 s alert.
            sp.edit().putBoolean("prefFinCallBootStatus", true).commit();
            SBFirstBootNonSubscriberActivity n = create(SBFirstBootNonSubscriberActivity.class, no);
            assertEquals(1200, sp.getInt("prefAlertSec1", 0));
            assertTrue(sp.getBoolean("prefAlertBootStatus", false));
            assertFalse(sp.getBoolean("prefFinCallBootStatus", true));
            assertEquals("SBFirstBootNonSubscriberActivity", sp.getString("BefActivity", ""));
            n.findViewById(R.id.buttonSBbootNonSbscDitail).performClick();
            assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
            assertFalse(sp.getBoolean("firstSBboot", true));
            assertEquals("", sp.getString("BefActivity", null));
        }
    }

    @Test
    public void laterStartResumesScreenNamedByBefActivity() {
        TestSupport.CarrierAssets.carrier = "SB\n";
        // The manufacturer is set as well; a stored BefActivity still wins, since next() sees only
        // the guide screen it names.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        sp.edit().putBoolean("firstSBboot", false).commit();
        String[] screens = {"SBFirstBootSubscriberActivity", "SBFirstBootNonSubscriberActivity"};
        for (String screen : screens) {
            sp.edit().putString("BefActivity", screen).commit();
            MainActivity m = create(MainActivity.class, new Intent(app, MainActivity.class));
            // The stored value is a simple class name, so the package is prefixed before
            // comparing.
            assertEquals(getClass().getPackage().getName() + "." + screen, next().getComponent().getClassName());
            assertTrue(m.isFinishing());
        }
        sp.edit().putString("BefActivity", "").commit();
        // With this carrier and manufacturer and an empty BefActivity, nothing starts and the main
        // screen stays open.
        MainActivity m = create(MainActivity.class, new Intent(app, MainActivity.class));
        assertNull(next());
        assertFalse(m.isFinishing());
    }

    @Test
    public void huaweiGuideOpensUntilConfirmed() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        // Unlike the carrier guide, this guide opens without finishing the main screen.
        MainActivity m = create(MainActivity.class, new Intent(app, MainActivity.class));
        Intent guide = next();
        assertEquals(HuaweiFirstBootActivity.class.getName(), guide.getComponent().getClassName());
        assertFalse(m.isFinishing());

        HuaweiFirstBootActivity h = create(HuaweiFirstBootActivity.class, guide);
        assertEquals("HUAWEI端末をお使いの方へ", ((TextView) h.findViewById(R.id.Titlemessage)).getText().toString());
        // Confirming clears firstHWboot and closes the guide, so the next main start opens
        // nothing.
        h.findViewById(R.id.txt_BootConditions_SettingsHWConfirmEnable).performClick();
        assertFalse(sp.getBoolean("firstHWboot", true));
        assertTrue(h.isFinishing());
        create(MainActivity.class, new Intent(app, MainActivity.class));
        assertNull(next());
    }

    @Test
    public void reviewRequestStoresAnswerAndOpensStore() {
        create(MainActivity.class, new Intent(app, MainActivity.class));
        assertNull("not while permissions are asked for", next());
        // Once every permission from the first request is granted, a new start opens the review
        // screen.
        shadowOf(app).grantPermissions(permissionRequest.getStringArrayExtra(NAMES));
        create(MainActivity.class, new Intent(app, MainActivity.class));
        Intent review = next();
        assertEquals(ReviewRequestDialogActivity.class.getName(), review.getComponent().getClassName());
        // The controller is kept so pause and stop can be driven later.
        ActivityController<ReviewRequestDialogActivity> c = Robolectric.buildActivity(ReviewRequestDialogActivity.class, review).setup();
        ReviewRequestDialogActivity r = c.get();
        assertTrue(((TextView) r.findViewById(R.id.message)).getText().toString().startsWith("一度限り失礼いたします。"));

        r.findViewById(R.id.review_button).performClick();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valnebex.anpan.longtalkstoper", store.getDataString());

        // The form-close button stores the answer but leaves the screen open.
        r.findViewById(R.id.formClose_button).performClick();
        assertTrue(sp.getBoolean("prefReViewNothanks", false));
        assertFalse(r.isFinishing());
        // Preferences are cleared before each path, so each path must write the flag itself.
        sp.edit().clear().commit();
        r.findViewById(R.id.close_button).performClick();
        assertTrue(sp.getBoolean("prefReViewNothanks", false));
        assertTrue(r.isFinishing());

        sp.edit().clear().commit();
        // Just leaving the screen stores the answer too, after which a main start opens no review.
        c.pause().stop();
        assertTrue(sp.getBoolean("prefReViewNothanks", false));
        create(MainActivity.class, new Intent(app, MainActivity.class));
        assertNull(next());
    }
}
