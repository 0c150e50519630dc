/*
 * Robolectric tests check MainActivity's General tab and More tab and the screens their buttons
 * open, each control through the SharedPreferences key it stores. Small helpers build
 * MainActivity, click views or dialog buttons and idle the main looper after each step, because
 * pages, dialogs and broadcasts are handled through posted work. The More tab is reached through
 * fragment1.rootView1 and its controls are found by tag, the tag being the preference key, with a
 * "str:" prefix on some fields stored as strings. Further tests cover reward and VIP ad settings,
 * the receiver's on/off switch, vibration pattern screens and test mail sent to a local SMTP
 * server.
 */
package com.valnebex.anpan.longtalkstoper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.reflector.Direct;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.subethamail.wiser.Wiser;

import java.util.Calendar;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

/** General tab (fragment0) and More tab (fragment1) with the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabsTest {
    private Application app;
    private SharedPreferences sp;

    /**
     * Every test reads and writes the default preferences of the Robolectric application.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Idling after setup lets the pager create its first pages, which fills fragment1.rootView1
     * for the More tab tests.
     */
    private static MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return m;
    }

    /**
     * Idles after each click so that posted work and dialog handling finish before the test
     * asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The General tab's minute/second dialog opened by its button. */
    private static AlertDialog timeDialog(MainActivity m, int button) {
        click(m, button);
        // The time dialog is hosted by a DialogFragment tagged span_setting_dialog; its
        // AlertDialog holds the minute and second pickers.
        return (AlertDialog) ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag("span_setting_dialog")).getDialog();
    }

    /**
     * Returns {minutes, seconds} exactly as the two pickers show them.
     */
    private static int[] pickers(AlertDialog d) {
        return new int[]{((NumberPicker) d.findViewById(R.id.numPicker_minute)).getValue(),
                ((NumberPicker) d.findViewById(R.id.numPicker_second)).getValue()};
    }

    /** The hang-up dialog's direct-seconds entry: types the text and presses OK. */
    private static void directSeconds(MainActivity m, String typed) {
        // The hang-up dialog's neutral button opens the direct-entry AlertDialog, which is then
        // the latest one shown.
        click(timeDialog(m, R.id.Fragment0_button_Fintel), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog direct = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(direct).getView()).setText(typed);
        click(direct, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void alertTimeDialogStoresSeconds() {
        MainActivity m = main();
        AlertDialog d = timeDialog(m, R.id.Fragment0_button_vibe);
        // The alert time starts at 4:00; choosing 3 and 15 stores 3 * 60 + 15 = 195 seconds.
        assertArrayEquals(new int[]{4, 0}, pickers(d));
        ((NumberPicker) d.findViewById(R.id.numPicker_minute)).setValue(3);
        ((NumberPicker) d.findViewById(R.id.numPicker_second)).setValue(15);
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(195, sp.getInt("prefAlertSec1", 0));
        assertEquals("通知時間(3分15秒後)", text(m, R.id.txtVibtimeDetail));
    }

    /** Direct entry keeps values over 99:59 and ignores an empty field; such a value shows 99:59 and a toast. */
    @Test
    public void hangUpDirectSecondsAndPickerLimit() {
        MainActivity m = main();
        directSeconds(m, "7200");
        // The empty entry is ignored, so 7200 stays stored.
        directSeconds(m, "");
        assertEquals(7200, sp.getInt("prefFinCallSec1", 0));
        // 7200 seconds is shown as 120 minutes 0 seconds in the label although the pickers cannot
        // hold it.
        assertEquals("自動終話時間(120分0秒後)", text(m, R.id.txtFinteltimeDetail));
        assertArrayEquals(new int[]{99, 59}, pickers(timeDialog(m, R.id.Fragment0_button_Fintel)));
        assertEquals("設定値が99分より大きいため、直接指定ボタンより修正してください", ShadowToast.getTextOfLatestToast());
    }

    /** The General tab's checkboxes and the More tab's radio groups store the same keys and follow each other. */
    @Test
    public void defaultSwitchesMirrorBetweenTabs() {
        // Only the hang-up default is stored off before the activity exists; the alert default is
        // left unset and reads as on.
        sp.edit().putBoolean("prefFinCallBootStatus", false).commit();
        MainActivity m = main();
        CheckBox alert = m.findViewById(R.id.Fragment0_checkUseAlert);
        CheckBox hangUp = m.findViewById(R.id.Fragment0_checkUseHungUP);
        RadioGroup alertRadio = m.findViewById(R.id.RadioGRPDefaultCheckAlerm);
        RadioGroup hangUpRadio = m.findViewById(R.id.RadioGRPDefaultCheckTalkFin);
        assertTrue(alert.isChecked());
        assertEquals(R.id.RadioAlermDelautOn, alertRadio.getCheckedRadioButtonId());
        assertFalse(hangUp.isChecked());
        assertEquals(R.id.RadioTalkFinDelautOff, hangUpRadio.getCheckedRadioButtonId());

        click(m, R.id.Fragment0_checkUseAlert);
        assertFalse(sp.getBoolean("prefAlertBootStatus", true));
        assertEquals(R.id.RadioAlermDelautOff, alertRadio.getCheckedRadioButtonId());
        click(m, R.id.Fragment0_checkUseHungUP);
        assertTrue(sp.getBoolean("prefFinCallBootStatus", false));
        assertEquals(R.id.RadioTalkFinDelautOn, hangUpRadio.getCheckedRadioButtonId());

        click(m, R.id.RadioAlermDelautOn);
        assertTrue(sp.getBoolean("prefAlertBootStatus", false));
        assertTrue(alert.isChecked());
        click(m, R.id.RadioTalkFinDelautOff);
        assertFalse(sp.getBoolean("prefFinCallBootStatus", true));
        assertFalse(hangUp.isChecked());
    }

    @Test
    public void basicSettingsRoundTrip() {
        MainActivity m = main();
        click(m, R.id.Fragment1_button_BasicSetting);
        Intent started = shadowOf(m).getNextStartedActivity();
        assertEquals(BasicSettingActivity.class.getName(), started.getComponent().getClassName());
        BasicSettingActivity b = Robolectric.buildActivity(BasicSettingActivity.class, started).setup().get();
        // The hang-up default of 270 seconds appears in plain seconds.
        assertEquals("270", text(b, R.id.BasicSetting_editFinCallSec));
        ((EditText) b.findViewById(R.id.BasicSetting_editAlertSec)).setText("100");
        ((EditText) b.findViewById(R.id.BasicSetting_editFinCallSec)).setText("600");
        click(b, R.id.BasicSetting_checkFreeDial);
        click(b, R.id.BasicSetting_checkWhiteDial);
        click(b, R.id.BasicSetting_checkNotifiUpdating);
        // OK stores the values, sets RESULT_OK and finishes; MainActivity refreshes its views only
        // when it receives that result.
        click(b, R.id.BasicSetting_button_ok);
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals(600, sp.getInt("prefFinCallSec1", 0));

        // Hands the result back to MainActivity by hand; 100 seconds then shows as 1 minute 40
        // seconds and 600 as 10 minutes 0 seconds.
        shadowOf(m).receiveResult(started, Activity.RESULT_OK, shadowOf(b).getResultIntent());
        assertEquals("通知時間(1分40秒後)", text(m, R.id.txtVibtimeDetail));
        assertEquals("自動終話時間(10分0秒後)", text(m, R.id.txtFinteltimeDetail));
        assertTrue(((CheckBox) m.findViewById(R.id.checkBoxFreeDial)).isChecked());
        assertTrue(((CheckBox) m.findViewById(R.id.checkBoxWhiteDial)).isChecked());
        // This box was on before the click, so clicking it turned it off.
        assertFalse(((CheckBox) m.findViewById(R.id.checkBoxNotifiUpdating)).isChecked());
    }


    @Test
    @Config(shadows = TestSupport.CarrierAssets.class)
    public void softBankBasicSettingsOpensSoftBankGuide() {
        // The shadow supplies the carrier text "SB" with a newline; with that and firstSBboot
        // false, the BasicSetting button starts SBFirstBootActivity and finishes MainActivity
        // instead of opening BasicSettingActivity.
        TestSupport.CarrierAssets.carrier = "SB\n";
        sp.edit().putBoolean("firstSBboot", false).commit();
        MainActivity m = main();
        click(m, R.id.Fragment1_button_BasicSetting);
        assertEquals(SBFirstBootActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
    }

    private static void assertAds(int visibility, Activity a, int... ids) {
        for (int id : ids) assertEquals(visibility, a.findViewById(id).getVisibility());
    }

    /** MainActivity with the Log tab created too (the pager keeps one page either side). */
    private static MainActivity mainWithLogTab() {
        MainActivity m = main();
        ((ViewPager) m.findViewById(R.id.viewPager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        return m;
    }

    /**
     * Ad containers of MainActivity and of the More and Log tabs; all four exist only after
     * mainWithLogTab.
     */
    private static final int[] AD_AREAS = {R.id.adLinerLayout, R.id.adLinerNendrectangle,
            R.id.adLinerLayoutFragment1, R.id.adLinerLayoutFragment2};

    @Test
    public void rewardVideoHidesAdsFor30Minutes() {
        MainActivity m = mainWithLogTab();
        assertAds(View.VISIBLE, m, AD_AREAS);
        assertTrue(m.findViewById(R.id.Fragment0_btn_Ad_remove).isEnabled());
        click(m, R.id.Fragment0_btn_Ad_remove);
        // Confirming the reward dialog hides the three areas at once, while the Log tab's area
        // keeps its state until a new activity is built.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertAds(View.GONE, m, R.id.adLinerLayout, R.id.adLinerNendrectangle, R.id.adLinerLayoutFragment1);
        assertEquals("30分間広告を非表示にします。アプリを再起動してください。", ShadowToast.getTextOfLatestToast());

        // A fresh activity reads the stored reward time and hides all four areas.
        assertAds(View.GONE, mainWithLogTab(), AD_AREAS);
    }

    /**
     * Stores the reward time as separate ints for year, Calendar's zero-based month, day, hour and
     * minute; seconds are dropped, so the stored time can lie up to a minute after the true one.
     */
    private void rewardedMinutesAgo(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -minutes);
        sp.edit().putInt("rewordYear", c.get(Calendar.YEAR)).putInt("rewordMonth", c.get(Calendar.MONTH))
                .putInt("rewordDate", c.get(Calendar.DAY_OF_MONTH)).putInt("rewordHour", c.get(Calendar.HOUR_OF_DAY))
                .putInt("rewordMinute", c.get(Calendar.MINUTE)).commit();
    }

    /** Ads stay hidden up to 30 minutes after the reward (29 leaves a minute's margin) and return after; a VIP user has neither ads nor the removal button, and can close. */
    @Test
    public void adWindowEndsAndVipHasNoAds() {
        rewardedMinutesAgo(29);
        assertAds(View.GONE, mainWithLogTab(), AD_AREAS);
        rewardedMinutesAgo(31);
        assertAds(View.VISIBLE, mainWithLogTab(), AD_AREAS);

        // The VIP flag alone removes the ads and the removal button, with no reward stored.
        sp.edit().putBoolean("adDispVipUser", true).commit();
        MainActivity m = mainWithLogTab();
        assertAds(View.GONE, m, AD_AREAS);
        assertAds(View.GONE, m, R.id.Fragment0_btn_Ad_remove);
        // The close button finishes the activity.
        click(m, R.id.Fragment0_button_close);
        assertTrue(m.isFinishing());
    }

    private void outgoingCall() {
        // An ordered broadcast without a final receiver; only the service it may start is checked.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "0312345678"), null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void moreTabSwitchIsReadByOutgoingCallReceiver() {
        main();
        // The More tab's monitoring switch is tagged with its key; the first click turns
        // monitoring off so the receiver starts no timer service, and the second turns it back on.
        View monitor = fragment1.rootView1.findViewWithTag("prefProgramEnabled");
        monitor.performClick();
        outgoingCall();
        assertNull(shadowOf(app).getNextStartedService());
        monitor.performClick();
        outgoingCall();
        assertEquals(SimpleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Controls bound by key: restored from the stored value or the code's default, stored by type; the buttons' screens. */
    @Test
    public void moreTabBindsByKey() {
        // Stored values win over defaults: prefFinAction 2 selects the Dialog radio, and
        // buttonAlpha_key is stored as a string.
        sp.edit().putInt("prefFinAction", 2).putString("buttonAlpha_key", "100").commit();
        MainActivity m = main();
        View more = fragment1.rootView1;
        RadioGroup finAction = more.findViewWithTag("prefFinAction");
        assertEquals(R.id.Fragment1_radio_FinActionDialog, finAction.getCheckedRadioButtonId());
        click(m, R.id.Fragment1_radio_FinActionSMS);
        assertEquals(1, sp.getInt("prefFinAction", 0));
        // Keys never stored show the code's defaults: the voice-call stream and a checked
        // emergency box.
        assertEquals(R.id.Fragment1_radio_TTSVoiceCall, ((RadioGroup) more.findViewWithTag("pref_TTS_SelectStream")).getCheckedRadioButtonId());
        assertTrue(((CheckBox) more.findViewWithTag("prefEmagencyDialNonAlert")).isChecked());

        EditText alertSec2 = more.findViewWithTag("prefAlertSec2");
        assertEquals("240", alertSec2.getText().toString());
        alertSec2.setText("30");
        // Clearing the field leaves the last valid int, 30, stored.
        alertSec2.setText("");
        assertEquals(30, sp.getInt("prefAlertSec2", 0));
        EditText checkBetween = more.findViewWithTag("prfCheckBetween");
        checkBetween.setText("500");
        // 0 is refused for the check interval, so 500 stays.
        checkBetween.setText("0");
        assertEquals("the timer's period stays positive", 500, sp.getInt("prfCheckBetween", 0));
        EditText alpha = more.findViewWithTag("str:buttonAlpha_key");
        assertEquals("100", alpha.getText().toString());
        alpha.setText("200");
        assertEquals("200", sp.getString("buttonAlpha_key", ""));
        ((EditText) more.findViewWithTag("prfSMSMessage")).setText("abc");
        assertEquals("abc", sp.getString("prfSMSMessage", ""));

        // Buttons 0–1 open WhitelistActivity with ActionPattern "1" and "2", buttons 2–5 the
        // vibration screen with vibPtn "1" to "4", and the last the forwarding dialog with no such
        // extra, hence null.
        int[] buttons = {R.id.Fragment1_button_WhiteList, R.id.Fragment1_button_FamilyList, R.id.Fragment1_button_Vib1,
                R.id.Fragment1_button_Vib2, R.id.Fragment1_button_Vib3, R.id.Fragment1_button_Vib4, R.id.Fragment1_button_Foword};
        String[] extras = {"1", "2", "1", "2", "3", "4", null};
        for (int i = 0; i < buttons.length; i++) {
            click(m, buttons[i]);
            Intent next = shadowOf(m).getNextStartedActivity();
            Class<?> screen = i < 2 ? WhitelistActivity.class : i < 6 ? vibOriginalSettingActivity.class : FowordSettingDialogActivity.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            assertEquals(extras[i], next.getStringExtra(i < 2 ? "ActionPattern" : "vibPtn"));
        }
    }

    /**
     * Opens the vibration screen for pattern 2 through the More tab button, as the app does.
     */
    private vibOriginalSettingActivity vibScreen(MainActivity m) {
        click(m, R.id.Fragment1_button_Vib2);
        return Robolectric.buildActivity(vibOriginalSettingActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
    }

    @Test
    public void vibrationPatternSavedUnderItsNumber() {
        MainActivity m = main();
        vibOriginalSettingActivity v = vibScreen(m);
        // The first vibration starts at 500 ms.
        assertEquals("500", text(v, R.id.vibSetting_Vib1_miliSec));
        ((EditText) v.findViewById(R.id.vibSetting_Space2_miliSec)).setText("800");
        click(v, R.id.vibSetting_button_ok);
        assertTrue(v.isFinishing());
        // The value is stored under the field's key plus the pattern number, here 2.
        assertEquals("800", sp.getString("pref_Space2_miliSec2", null));

        v = vibScreen(m);
        assertEquals("800", text(v, R.id.vibSetting_Space2_miliSec));
        ((EditText) v.findViewById(R.id.vibSetting_Space2_miliSec)).setText("100");
        // Cancel finishes without storing, so 800 remains.
        click(v, R.id.vibSetting_button_cancel);
        assertEquals("800", sp.getString("pref_Space2_miliSec2", null));
    }

    /** Test and OK normalise each field: over 5000 gives 5000, empty or not a number gives 0. */
    @Test
    public void vibrationPatternNormalised() {
        vibOriginalSettingActivity v = vibScreen(main());
        ((EditText) v.findViewById(R.id.vibSetting_Vib1_miliSec)).setText("6000");
        ((EditText) v.findViewById(R.id.vibSetting_Space1_miliSec)).setText("");
        ((EditText) v.findViewById(R.id.vibSetting_Vib2_miliSec)).setText("9999999999");
        ((EditText) v.findViewById(R.id.vibSetting_Vib3_miliSec)).setText("5000");
        click(v, R.id.vibSetting_button_Test);
        // The pattern starts with 0 and then follows the fields in vibration/space order: 6000
        // becomes 5000, the empty field and the ten-digit value become 0, 5000 stays, and the
        // remaining entries read 0 here.
        assertArrayEquals(new long[]{0, 5000, 0, 0, 0, 5000, 0, 0, 0, 0},
                shadowOf((Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE)).getPattern());
        click(v, R.id.vibSetting_button_ok);
        assertEquals("5000", sp.getString("pref_Vib1_miliSec2", null));
        assertEquals("0", sp.getString("pref_Space1_miliSec2", null));
        assertEquals("0", sp.getString("pref_Vib2_miliSec2", null));
    }

    /** The test mail goes to the server typed into the More tab; with a field empty, or to a server without STARTTLS, nothing is sent. */
    @Test
    public void testMailReachesLocalServer() throws Exception {
        // Local SMTP server with STARTTLS; it is stopped in finally so its port is released even
        // when an assertion fails.
        Wiser mail = TestSupport.startTlsMail();
        try {
            MainActivity m = main();
            View more = fragment1.rootView1;
            ((EditText) more.findViewWithTag("pre_smtp_server")).setText("127.0.0.1");
            ((EditText) more.findViewWithTag("str:pre_smtp_port")).setText(String.valueOf(mail.getServer().getPortAllocated()));
            click(m, R.id.Fragment1_button_Foword);
            FowordSettingDialogActivity f = Robolectric.buildActivity(FowordSettingDialogActivity.class,
                    shadowOf(m).getNextStartedActivity()).setup().get();
            EditText from = f.findViewById(R.id.editFowardFromAddress);
            EditText pass = f.findViewById(R.id.editFowardFromPass);
            EditText to = f.findViewById(R.id.editFowardToAddress);
            from.setText("from@localhost");
            pass.setText("pw");
            to.setText("to@localhost");
            click(f, R.id.Foworddialog_sendtest_button);
            // one send, kept as one message per recipient (TO and CC copies)
            assertTrue(TestSupport.waitForMail(mail, 10000, 1));
            // The sender's own address is added as CC, which makes the second stored copy.
            MimeMessage sent = mail.getMessages().get(0).getMimeMessage();
            assertEquals("通話時間タイマー:メールテスト", sent.getSubject());
            assertEquals("to@localhost", sent.getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("from@localhost", sent.getRecipients(Message.RecipientType.CC)[0].toString());

            // A missing password, then a missing recipient: neither sends, so after waiting for a
            // third message the count is still 2.
            pass.setText("");
            click(f, R.id.Foworddialog_sendtest_button);
            pass.setText("pw");
            to.setText("");
            click(f, R.id.Foworddialog_sendtest_button);
            assertFalse(TestSupport.waitForMail(mail, 2000, 3));
            assertEquals(2, mail.getMessages().size());

            GreenMail plain = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort()); // offers no STARTTLS
            plain.start();
            plain.setUser("from@localhost", "from@localhost", "pw");
            // Only the port preference changes, so the next test send targets the server without
            // STARTTLS and nothing must arrive there.
            sp.edit().putString("pre_smtp_port", String.valueOf(plain.getSmtp().getPort())).commit();
            to.setText("to@localhost");
            click(f, R.id.Foworddialog_sendtest_button);
            assertFalse(plain.waitForIncomingEmail(2000, 1));
            plain.stop();

            to.setText("other@localhost");
            // The add button stores the three fields and finishes; the stored recipient is the one
            // typed last.
            click(f, R.id.Fororddialog_add_button);
            assertTrue(f.isFinishing());
            assertEquals("from@localhost", sp.getString("prmFowardFromAddress", ""));
            assertEquals("pw", sp.getString("prmFowardFromPass", ""));
            assertEquals("other@localhost", sp.getString("prmFowardToAddress", ""));
        } finally {
            mail.stop();
        }
    }
}
