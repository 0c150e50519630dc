/*
 * Robolectric tests drive the outgoing-call path end to end. An ordered NEW_OUTGOING_CALL
 * broadcast goes to the app's receiver, which either passes the number and starts SimpleService or
 * clears the result data and opens SendNumberConfirmDialog. The helpers dial and held send that
 * broadcast and read back the final result data, the started activity and the started service, so
 * each test only changes preferences or list rows and checks the outcome. Other tests cover the
 * prefix matching of the white-list queries in longtalk_common, WhitelistActivity's add, update
 * and delete, and the Send tab of MainActivity reached through fragment3.rootView3.
 */
package com.valnebex.anpan.longtalkstoper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The outgoing-number confirmation, its settings in the Send tab, the colour dialogs and the number lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.CountingTelecom.class, SendConfirmTest.LaterProxy.class})
public class SendConfirmTest {


    /** The headset proxy reaches its listener later on the main thread, as from the bound service on a device. */
    @Implements(BluetoothAdapter.class)
    public static class LaterProxy extends ShadowBluetoothAdapter {
        /**
         * Posts the real shadow's proxy delivery to the main looper and returns true at once, so
         * the listener fires only when the looper is idled, as dial does after sending the
         * broadcast.
         */
        @Implementation @Override
        protected boolean getProfileProxy(Context c, BluetoothProfile.ServiceListener l, int profile) {
            new Handler(Looper.getMainLooper()).post(() -> super.getProfileProxy(c, l, profile));
            return true;
        }
    }

    private Application app;
    // Default preferences of the test application; the receiver, the dialog and the tabs under
    // test read this same store, so writing here is how each test configures them.
    private SharedPreferences sp;

    // Runs before every test so that contacts, the ended-call counter and the list tables start
    // from known values; the counter is compared against exact numbers in
    // receiverRulesDecideWhetherTheDialogShows.
    @Before public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        TestSupport.installContacts();
        TestSupport.CountingTelecom.ended = 0;
        TestSupport.resetDatabase();
    }

    /** Sends NEW_OUTGOING_CALL as the platform does (ordered, the number as result data); returns the final result data. */
    private String dial(String number) {
        // The number goes both into the extra and, below, into the initial result data, as on a
        // device; whatever the app's receiver leaves as result data is what would be dialled, and
        // null cancels the call.
        Intent i = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // A one-element array lets the anonymous receiver write back; "unset" survives only if the
        // final receiver never ran, which keeps that case apart from a null result.
        final String[] result = {"unset"};
        // The final receiver runs after every other receiver of the ordered broadcast and captures
        // their last result data.
        app.sendOrderedBroadcast(i, null, new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent x) { result[0] = getResultData(); }
        }, null, Activity.RESULT_OK, number, null);
        // Ordered delivery and any posted work run on the main looper, so nothing is received
        // until it is idled.
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    /** Whether the call was held for the dialog: then the call is cancelled, the dialog opened and no timer started. */
    private boolean held(String number) {
        String result = dial(number);
        // Exactly one outcome is expected per call: either the confirmation activity starts or the
        // timer service starts; the last assertion checks that never both and never neither
        // appear.
        Intent dlg = shadowOf(app).getNextStartedActivity();
        Intent svc = shadowOf(app).getNextStartedService();
        // Clearing both queues keeps several held calls in one test independent, so each sees only
        // its own starts.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        boolean held = dlg != null;
        if (held) {
            assertEquals(SendNumberConfirmDialog.class.getName(), dlg.getComponent().getClassName());
            assertEquals(number, dlg.getStringExtra("outCallNumber"));
        }
        // A held call must have its result data cleared to null, cancelling it; a passed call
        // keeps the dialled number unchanged. Example: held("0120123456") with no list option
        // gives a null result and a dialog intent.
        assertEquals(held ? null : number, result);
        assertEquals(held, svc == null);
        return held;
    }

    // The pattern picks the list: "1" is TBL_Whitelist, "2" TBL_FamilyChargeWhitelist and "3"
    // TBL_SendDialogWhitelist, the same values WhitelistActivity receives as ActionPattern.
    private void addRow(String pattern, String number) {
        new longtalk_common().insertTBL_WhiteList(number, "", app, pattern);
    }

    @Test public void confirmThenOkCallsAgainAndTheNextCallStartsTheTimer() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        TestSupport.addContact("山田太郎", "03-1234-5678");
        // Clicking one colour button in each colour dialog stores the OK and Cancel colours that
        // the confirmation dialog paints; the colours asserted below are the ones these two
        // buttons choose.
        Robolectric.buildActivity(SendsilagBtnColorDialogActivity.class).setup().get().findViewById(R.id.colorSelectButton2).performClick();
        Robolectric.buildActivity(SendsilagBtnCanselColorDialogActivity.class).setup().get().findViewById(R.id.colorSelectButton4).performClick();
        // Confirmation on and automatic prefix 0037 on: the dialled 0312345678 is shown, and later
        // called, as 00370312345678.
        sp.edit().putBoolean("prefSendCallCheck", true).putBoolean("prefPrefixAutoSet", true).putString("prfPrefixNumber", "0037").commit();

        // Held: the result data is cleared and no timer service starts until the call is placed
        // again.
        assertNull(dial("0312345678"));
        Intent dlg = shadowOf(app).getNextStartedActivity();
        assertEquals("show", dlg.getAction());
        assertNull(shadowOf(app).getNextStartedService());

        SendNumberConfirmDialog a = Robolectric.buildActivity(SendNumberConfirmDialog.class, dlg).setup().get();
        assertEquals("この番号に発信します。よろしいですか？", ((TextView) a.findViewById(R.id.sendConfirmMessage)).getText().toString());
        assertEquals("00370312345678", ((TextView) a.findViewById(R.id.sendConfirmNumber)).getText().toString());
        assertEquals("山田太郎", ((TextView) a.findViewById(R.id.sendConfirmName)).getText().toString());
        // The contact name is visible because the contact search for display is left at its
        // default; the cancel test turns it off and the name hides.
        assertTrue(a.findViewById(R.id.sendConfirmName).isShown());
        assertEquals(Color.parseColor("#FF2196F3"), ((ColorDrawable) a.findViewById(R.id.sendConfirmOkButton).getBackground()).getColor());
        assertEquals(Color.parseColor("#FFF44336"), ((ColorDrawable) a.findViewById(R.id.sendConfirmCancelButton).getBackground()).getColor());

        // OK with CALL_PHONE granted places the prefixed call itself and sets prefBootUserAgree, a
        // pass the receiver reads on the next outgoing call.
        a.findViewById(R.id.sendConfirmOkButton).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:00370312345678", call.getDataString());
        assertTrue(a.isFinishing());
        assertTrue(sp.getBoolean("prefBootUserAgree", false));

        // The redial passes unchanged, the timer service starts and the receiver resets the pass
        // to false.
        assertEquals("00370312345678", dial("00370312345678"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(SimpleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(sp.getBoolean("prefBootUserAgree", true));
        // the agreement served one call only; a number already prefixed gets no second prefix
        assertNull(dial("00370312345678"));
        a = Robolectric.buildActivity(SendNumberConfirmDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("00370312345678", ((TextView) a.findViewById(R.id.sendConfirmNumber)).getText().toString());
    }

    @Test public void cancelAndOkWithoutCallPermissionPlaceNoCall() {
        sp.edit().putString("prfSendCallMessage", "本当に？").putBoolean("prefViewContactSearch", false).commit();
        TestSupport.addContact("山田太郎", "0312345678");
        // The dialog is built straight from the intent the receiver sends: action "show" plus the
        // number under outCallNumber.
        Intent i = new Intent(app, SendNumberConfirmDialog.class).setAction("show").putExtra("outCallNumber", "0312345678");
        SendNumberConfirmDialog a = Robolectric.buildActivity(SendNumberConfirmDialog.class, i).setup().get();
        assertEquals("本当に？", ((TextView) a.findViewById(R.id.sendConfirmMessage)).getText().toString());
        assertFalse(a.findViewById(R.id.sendConfirmName).isShown());
        a.findViewById(R.id.sendConfirmCancelButton).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // CALL_PHONE is not granted in this test, so OK only finishes the dialog: no ACTION_CALL
        // starts and no pass is stored.
        a = Robolectric.buildActivity(SendNumberConfirmDialog.class, i).setup().get();
        a.findViewById(R.id.sendConfirmOkButton).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(sp.getBoolean("prefBootUserAgree", false));
    }

    @Test public void receiverRulesDecideWhetherTheDialogShows() {
        sp.edit().putBoolean("prefSendCallCheck", true).commit();
        // "0312" goes into TBL_Whitelist and "090" into TBL_SendDialogWhitelist; both are matched
        // as number prefixes.
        addRow("1", "0312");
        addRow("3", "090");
        // without the list option every number is held, free dial too
        assertTrue(held("0120123456"));
        sp.edit().putBoolean("prefSendCallFreeList", true).commit();
        // mode 0: free dial and TBL_Whitelist numbers pass
        assertFalse(held("0120123456"));
        assertFalse(held("0312345678"));
        // Under mode 0 the +81 form still passes, because TBL_Whitelist also compares the +81 form
        // against its 0312 row.
        assertFalse(held("+81312345678"));
        assertTrue(held("09012345678"));
        // mode 1: only TBL_SendDialogWhitelist numbers pass
        sp.edit().putInt("prefSendDisplayBootmode", 1).commit();
        assertFalse(held("09012345678"));
        assertTrue(held("0312345678"));
        // In mode 1 free dial numbers are no longer exempt; only the send-dialog list lets a call
        // through.
        assertTrue(held("0120123456"));
        // mode 2: only TBL_SendDialogWhitelist numbers are held
        sp.edit().putInt("prefSendDisplayBootmode", 2).commit();
        assertTrue(held("09012345678"));
        assertFalse(held("0312345678"));
        // a headset found by the Bluetooth receiver lets the call pass only while the Bluetooth option is on
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        assertTrue(held("09012345678"));
        sp.edit().putBoolean("prefSendCallBlueToothCk", true).commit();
        assertFalse(held("09012345678"));
        // Passing because of the headset ends no call.
        assertEquals(0, TestSupport.CountingTelecom.ended);
        // With prefStrongSendDialog on, a held call is also ended through telecom, which
        // CountingTelecom counts once.
        sp.edit().putBoolean("prefStrongSendDialog", true).putBoolean("prefSendCallBlueToothCk", false).commit();
        assertTrue(held("09012345678"));
        assertEquals(1, TestSupport.CountingTelecom.ended);
    }

    @Test public void whiteListsMatchAsPrefixes() {
        longtalk_common lc = new longtalk_common();
        // The WhiteListCkSQL queries take the number to check from prefCallPhoneNumber, not from
        // an argument.
        sp.edit().putString("prefCallPhoneNumber", "0312345678").commit();
        assertFalse(lc.WhiteListCkSQL(app));
        // A row holding a single space is stored in TBL_Whitelist along with the real rows.
        addRow("1", " ");
        addRow("1", "+81312");
        addRow("2", "0312");
        addRow("3", "0312");
        // Each row "0312" is a prefix of 0312345678, so the plain list and the send-dialog list
        // match.
        assertTrue(lc.WhiteListCkSQL(app));
        assertTrue(lc.WhiteListCkSQLSendDialog(app));
        // the family list counts only while its option is on
        assertFalse(lc.WhiteListCkSQLCharge(app));
        sp.edit().putBoolean("prefFamilyChargeListNonAlert", true).commit();
        assertTrue(lc.WhiteListCkSQLCharge(app));
        // only TBL_Whitelist compares the +81 form; a blank row matches nothing
        sp.edit().putString("prefCallPhoneNumber", "+81312345678").commit();
        // +81312345678 matches TBL_Whitelist's "+81312" row, while the other two lists hold only
        // "0312" and fail.
        assertTrue(lc.WhiteListCkSQL(app));
        assertFalse(lc.WhiteListCkSQLSendDialog(app));
        assertFalse(lc.WhiteListCkSQLCharge(app));
        sp.edit().putString("prefCallPhoneNumber", "0451234567").commit();
        // An unrelated area code and an empty stored number both give false, the single-space row
        // included.
        assertFalse(lc.WhiteListCkSQL(app));
        sp.edit().putString("prefCallPhoneNumber", "").commit();
        assertFalse(lc.WhiteListCkSQL(app));
    }

    @Test public void whitelistActivityAddsEditsAndDeletesRowsOfEachList() {
        String[] tables = {"TBL_Whitelist", "TBL_FamilyChargeWhitelist", "TBL_SendDialogWhitelist"};
        // 0312999 starts with "0312", so any list holding a "0312" row matches; the family option
        // is on so the charge list takes part.
        sp.edit().putString("prefCallPhoneNumber", "0312999").putBoolean("prefFamilyChargeListNonAlert", true).commit();
        longtalk_common lc = new longtalk_common();
        // Iteration p (0 to 2) opens the list with ActionPattern p + 1 and checks its rows in
        // tables[p].
        for (int p = 0; p < 3; p++) {
            Intent i = new Intent(app, WhitelistActivity.class).putExtra("ActionPattern", String.valueOf(p + 1));
            WhitelistActivity a = Robolectric.buildActivity(WhitelistActivity.class, i).setup().get();
            EditText number = a.findViewById(R.id.whitelistEditPhoneNumber);
            number.setText("0312");
            ((EditText) a.findViewById(R.id.whitelistEditDisplayText)).setText("会社");
            a.findViewById(R.id.whitelistAddButton).performClick();
            ListView lv = a.findViewById(R.id.whitelistListView);
            assertEquals(1, lv.getAdapter().getCount());
            boolean[] hits = {lc.WhiteListCkSQL(app), lc.WhiteListCkSQLCharge(app), lc.WhiteListCkSQLSendDialog(app)};
            // Rows added in earlier iterations are reinserted at the loop's end, so after adding
            // to list p exactly lists 0 to p match; for p = 1 the expected hits are {true, true,
            // false}.
            for (int q = 0; q < 3; q++) assertEquals(q <= p, hits[q]);

            // Robolectric lays out the list items here so child 0 exists to read and click.
            shadowOf(lv).populateItems();
            assertEquals("会社", ((TextView) lv.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
            // Clicking a row copies its number and text into the edit fields and selects it for
            // update.
            lv.performItemClick(lv.getChildAt(0), 0, 0);
            assertEquals("0312", number.getText().toString());
            number.setText("0456");
            // Update rewrites the selected row in place: the table keeps one row, now "0456", so
            // list p no longer matches 0312999.
            a.findViewById(R.id.whitelistUpdateButton).performClick();
            Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("select PhoneNumber, DisplayText from " + tables[p], null);
            assertTrue(c.moveToFirst());
            assertEquals("0456 会社", c.getString(0) + " " + c.getString(1));
            assertEquals(1, c.getCount());
            c.close();
            assertFalse(p == 0 ? lc.WhiteListCkSQL(app) : p == 1 ? lc.WhiteListCkSQLCharge(app) : lc.WhiteListCkSQLSendDialog(app));

            // Row 0 is selected again without a view, then deleted, which empties the list.
            lv.performItemClick(null, 0, 0);
            a.findViewById(R.id.whitelistDeleteButton).performClick();
            assertEquals(0, lv.getAdapter().getCount());
            // the tables' rows are kept for the next list's check
            new longtalk_common().insertTBL_WhiteList("0312", "", app, String.valueOf(p + 1));
        }
    }

    // Page 3 of the pager is the Send tab; idling lets the pager create it so fragment3.rootView3
    // points at this activity's tab.
    private View openSendTab() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) m.findViewById(R.id.viewPager)).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        // Activities started while MainActivity sets up are dropped so listOpened sees only the
        // list button's start.
        shadowOf(app).clearNextStartedActivities();
        for (int t : new int[]{R.id.TextSendCallBootSetting, R.id.TextSendCallMenuSendBasicTitle, R.id.TextSendCallMenuPreFixTitle}) {
            fragment3.rootView3.findViewById(t).performClick();
        }
        return fragment3.rootView3;
    }

    // Returns the opened list's ActionPattern and the button's label in one string, so a single
    // comparison checks both, for example "1 監視除外リスト" in mode 0.
    private String listOpened(View tab) {
        tab.findViewById(R.id.Fragment1_button_SendCallWhiteList).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(WhitelistActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("ActionPattern") + " " + ((Button) tab.findViewById(R.id.Fragment1_button_SendCallWhiteList)).getText();
    }

    @Test public void sendTabListButtonFollowsTheModeAndEveryOptionIsKept() {
        View tab = openSendTab();
        RadioGroup mode = tab.findViewById(R.id.RadioGRPDispSendCallBootMode);
        // The mode radio buttons start disabled and are enabled once the checkboxes below have
        // been clicked.
        assertFalse(mode.getChildAt(0).isEnabled());
        assertEquals("1 監視除外リスト", listOpened(tab));
        int[] boxes = {R.id.checkBoxSendCallCheck, R.id.checkBoxSendCallFreeList, R.id.checkBoxAutoPrefixNumberSet,
                R.id.checkPrefixNumberContactSearch, R.id.checkViewContactSearch, R.id.checkBoxSendBtPairingHide, R.id.checkBoxPrefStrongSendDialog};
        String[] keys = {"prefSendCallCheck", "prefSendCallFreeList", "prefPrefixAutoSet",
                "prefPrefixContactSearch", "prefViewContactSearch", "prefSendCallBlueToothCk", "prefStrongSendDialog"};
        for (int b : boxes) tab.findViewById(b).performClick();
        // Each box is clicked once: boxes 0–2 and 5–6 go from off to on, boxes 3 and 4 go from on
        // to off. The default passed is the opposite of the expected value, so a key never stored
        // fails.
        for (int k = 0; k < keys.length; k++) assertEquals(keys[k], k < 3 || k > 4, sp.getBoolean(keys[k], k == 3 || k == 4));
        assertTrue(mode.getChildAt(0).isEnabled());
        // The radio ids map to modes: DefaultOriginallistOn stores 1, DefaultOFF stores 2 and
        // DefaultON stores 0; modes 1 and 2 open list 3, mode 0 opens list 1.
        tab.findViewById(R.id.SendCallBootModeDefaultOriginallistOn).performClick();
        assertEquals(1, sp.getInt("prefSendDisplayBootmode", -1));
        assertEquals("3 指定リスト", listOpened(tab));
        tab.findViewById(R.id.SendCallBootModeDefaultOFF).performClick();
        assertEquals(2, sp.getInt("prefSendDisplayBootmode", -1));
        assertEquals("3 指定リスト", listOpened(tab));

        // A new MainActivity rebuilds the tab from stored preferences, so every box and the chosen
        // mode must come back.
        tab = openSendTab();
        for (int k = 0; k < boxes.length; k++) assertEquals(keys[k], k < 3 || k > 4, ((CheckBox) tab.findViewById(boxes[k])).isChecked());
        assertEquals(R.id.SendCallBootModeDefaultOFF, ((RadioGroup) tab.findViewById(R.id.RadioGRPDispSendCallBootMode)).getCheckedRadioButtonId());
        assertEquals("3 指定リスト", listOpened(tab));
        tab.findViewById(R.id.SendCallBootModeDefaultON).performClick();
        assertEquals(0, sp.getInt("prefSendDisplayBootmode", -1));
        assertEquals("1 監視除外リスト", listOpened(tab));
    }

    // The button opens an AlertDialog whose view is a single EditText; the text is typed and
    // confirmed, and idling finishes its handling.
    private void edit(View tab, int button, String text) {
        tab.findViewById(button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test public void sendTabEditsTheMessageAndPrefixAndOpensTheColourDialogs() {
        View tab = openSendTab();
        // An empty message is refused with a toast and the key is never written.
        edit(tab, R.id.Fragment1_button_SendDialogMessageEdit, "");
        assertEquals("空文字は指定できません", ShadowToast.getTextOfLatestToast());
        assertFalse(sp.contains("prfSendCallMessage"));
        edit(tab, R.id.Fragment1_button_SendDialogMessageEdit, "確認");
        assertEquals("確認", sp.getString("prfSendCallMessage", ""));
        edit(tab, R.id.Fragment1_button_PrefixDialogNumberEdit, "184");
        assertEquals("184", sp.getString("prfPrefixNumber", ""));

        // Each colour button starts its own colour dialog activity rather than opening a dialog in
        // place.
        tab.findViewById(R.id.Fragment1_button_SendDialogButtonColorConfirm).performClick();
        assertEquals(SendsilagBtnColorDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.Fragment1_button_SendDialogButtonColorCancel).performClick();
        assertEquals(SendsilagBtnCanselColorDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
