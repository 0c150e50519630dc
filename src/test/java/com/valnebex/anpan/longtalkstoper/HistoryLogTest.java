/*
 * Tests the Log tab (fragment2) of MainActivity against history rows written straight into the
 * database the way the service writes them, and tests DatabaseHelper's create and upgrade paths.
 * Each test first writes rows with call() and commits preferences, then opens a fresh MainActivity
 * through openLog(), because the list is built from the database and preferences when the tab
 * appears. The field main holds the activity from the latest openLog(), and the filter and graph
 * tests read the activities it started for a result from it. The filter, graph and select-delete
 * screens are built by hand from the captured intents, and their results are fed back with
 * receiveResult.
 */
package com.valnebex.anpan.longtalkstoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Log tab on rows written as SimpleService writes them, and DatabaseHelper's create and upgrades. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
public class HistoryLogTest {
    /**
     * Parses the test times and formats the expected start times, both in the default time zone,
     * so both sides of each comparison use the same zone.
     */
    private static final SimpleDateFormat F = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Order matters: oldTable builds the first v of these for a version-v schema (1 has history, 2
     * adds the white list, 3 the family-charge list), and the fourth only exists once the helper
     * reaches version 4.
     */
    private static final String[] TABLES = {"TBL_TalkHistory", "TBL_Whitelist", "TBL_FamilyChargeWhitelist", "TBL_SendDialogWhitelist"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by openLog and read for the activities started for a result from the Log tab's buttons.
     */
    private MainActivity main;

    /**
     * Also called once per loop in the upgrade test, so every pass starts with no database file
     * and with logging switched on.
     */
    @Before
    public void freshDatabase() throws Exception {
        TestSupport.resetDatabase();
        app.deleteDatabase("longtalkstoper.db");
        // commit() writes synchronously, so the activity built next already sees logging as
        // enabled.
        sp.edit().putBoolean("prefEnabldedHistoryLog", true).commit();
    }

    private static long at(String time) throws Exception {
        // A malformed time throws ParseException, which fails the calling test.
        return F.parse(time).getTime();
    }

    /** One call as SimpleService logs it: the row at the start, EndTime/OverRanTime/FreeNumberFLG at the end (ms < 0: still running). */
    private void call(String number, long start, long ms, long over, int free) {
        // Writes through the helper's database so the rows land in the same file the tab reads.
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getReadableDatabase();
        // The row starts with EndTime 0 and SettingHungTime 270, as at the start of a call.
        db.execSQL("insert into TBL_TalkHistory(StartTime,EndTime,DialNumber,OverRanTime,SettingHungTime,FreeNumberFLG,FillerTxt1,FillerTxt2,"
                + "FillerTxt3,FillerTxt4,FillerTxt5,FillerInt1,FillerInt2,FillerInt3,FillerInt4,FillerInt5) values (?,0,?,0,270,0,'','','','','',0,0,0,0,0);",
                new Object[]{start, number});
        // A negative duration leaves EndTime at 0, which the tab shows as NonRecord.
        if (ms >= 0) {
            // Targets the row just inserted, the one with the highest no; e.g. start t with ms
            // 83500 sets EndTime t+83500, shown as 01:23 because the seconds are cut off, not
            // rounded.
            db.execSQL("update TBL_TalkHistory set EndTime = ?, OverRanTime = ?, FreeNumberFLG = ? where no = (Select MAX(no) from TBL_TalkHistory);",
                    new Object[]{start + ms, over, free});
        }
    }

    /**
     * The table name is pasted into the SQL, so a missing table throws here; the upgrade test
     * relies on that to prove each table exists.
     */
    private long count(String table) {
        try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private fragment2 openLog() {
        // A new activity each time, so the tab reloads the rows and preferences written since the
        // last call.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Lets the pager attach the fragment before it is searched for.
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof fragment2) return (fragment2) f;
        }
        // Reached when the pager never attached the Log tab's fragment.
        throw new AssertionError("no Log tab");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted, so the list and any dialog are up to date when the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void click(fragment2 f, int id) {
        f.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        // Presses OK on the most recently shown dialog, so it must run right after the click that
        // opened that dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The rows as shown: free marker, number, start time, duration. */
    private static List<String> rows(fragment2 f) {
        // Reads the adapter's item maps, not the rendered views, so the check does not depend on
        // layout or scrolling.
        ListView lv = f.getView().findViewById(R.id.listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Map<?, ?> m = (Map<?, ?>) lv.getAdapter().getItem(i);
            // The four fields are joined with |, e.g. "【FREE】|0120-123-456|<start>|00:05"; the
            // count view leaves the start field empty.
            out.add(m.get("historytxtRecortNumber") + "|" + m.get("history_dialNumber") + "|" + m.get("history_StartTime") + "|" + m.get("history_RanTime"));
        }
        return out;
    }

    private static String text(fragment2 f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static List<Float> bars(BarData d) {
        List<Float> out = new ArrayList<>();
        // Only the first data set is read; each graph here puts all its bars in one set.
        for (BarEntry e : d.getDataSets().get(0).getYVals()) out.add(e.getVal());
        return out;
    }

    @Test
    public void listShowsRowsNewestFirst() throws Exception {
        long t = at("2024/03/05 10:00:00");
        // With the 184 prefix removed from the number, this row shows as 03-1234-5678.
        call("1840312345678", t, 83500, 0, 0);
        // Free flag 1 gives the 【FREE】 marker; its negative overrun gets no over marker.
        call("0120123456", t + 1000, 5000, -265000, 1);
        // Overrun 1001 ms is marked 【超過】 but the next row's 1000 ms is not, so the mark needs more
        // than 1000 ms.
        call("09011112222", t + 2000, 600000, 1001, 0);
        call("09011112222", t + 3000, 600000, 1000, 0);
        // Still running, so the newest row shows NonRecord.
        call("0312345678", t + 4000, -1, 0, 0);
        // A limit of 4 keeps the four newest of the five rows, so the oldest (prefixed) row is
        // left out.
        sp.edit().putInt("prefHistoryRecortNumber", 4).putString("removePrefixNumber", "184").putBoolean("prefHistoryOvertimeShow", true).commit();
        fragment2 f = openLog();
        // Each expected start time is 100000 ms after the stored one, e.g. the row stored at
        // t+4000 shows t+104000.
        assertEquals(List.of(
                "|03-1234-5678|" + F.format(t + 104000) + "|NonRecord",
                "|090-1111-2222|" + F.format(t + 103000) + "|10:00",
                "|090-1111-2222|" + F.format(t + 102000) + "|【超過】10:00",
                "【FREE】|0120-123-456|" + F.format(t + 101000) + "|00:05"), rows(f));
        assertEquals("件数:4\nフィルター:なし", text(f, R.id.txtFilterComment));

        // Raising the limit to 5 brings the oldest row back as the last entry.
        sp.edit().putInt("prefHistoryRecortNumber", 5).commit();
        assertEquals("|03-1234-5678|" + F.format(t + 100000) + "|01:23", rows(openLog()).get(4));
    }

    /**
     * Checks the filter's date bounds, number match and free-dial switch, then that closing keeps
     * the filter and releasing it clears it.
     */
    @Test
    public void filterRoundTrip() throws Exception {
        // The first and last rows sit one second outside 2024/03/05 and must be filtered out.
        call("0312345678", at("2024/03/04 23:59:59"), 1000, 0, 0);
        call("0312345678", at("2024/03/05 00:00:00"), 60000, 0, 0);
        // A free-dial call on the right day and number, removed only because the free-dial box is
        // unchecked.
        call("0312345678", at("2024/03/05 12:00:00"), 5000, 0, 1);
        call("0120123456", at("2024/03/05 12:00:00"), 5000, 0, 0);
        call("0312345678", at("2024/03/05 23:59:59"), 30500, 0, 0);
        call("0312345678", at("2024/03/06 00:00:00"), 1000, 0, 0);
        fragment2 f = openLog();
        assertEquals(6, rows(f).size());

        click(f, R.id.Fragment2_btn_hisotry_Filter);
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        // The dialog is built from the intent the tab sent, as the system would have started it.
        FilterDialogActivity d = Robolectric.buildActivity(FilterDialogActivity.class, req.intent).setup().get();
        ((EditText) d.findViewById(R.id.filter_phonenumber)).setText("0312345678");
        ((EditText) d.findViewById(R.id.filter_date_from)).setText("2024/03/05");
        ((EditText) d.findViewById(R.id.filter_date_to)).setText("2024/03/05");
        click(d, R.id.checkBox_Fragment2_Filter_FreeDial);
        click(d, R.id.Fragment2_btn_hisotry_Filter_set_button);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // A from date becomes 00:00:00 of that day and a to date 23:59:59, so both ends of the day
        // are inside the filter.
        assertEquals(at("2024/03/05 00:00:00"), sp.getLong("prefilter_date_fromlong", 0));
        assertEquals(at("2024/03/05 23:59:59"), sp.getLong("prefilter_date_tolong", 0));
        assertFalse(sp.getBoolean("prefilter_FreeDial", true));
        // Hands the dialog's result to MainActivity, which passes it on to the tab so the list
        // reloads with the filter.
        shadowOf(main).receiveResult(req.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // Two rows remain: 30500 ms as 00:30 and 60000 ms as 01:00.
        assertEquals(List.of(
                "|03-1234-5678|" + F.format(at("2024/03/05 23:59:59") + 100000) + "|00:30",
                "|03-1234-5678|" + F.format(at("2024/03/05 00:00:00") + 100000) + "|01:00"), rows(f));
        assertEquals("件数:2\nフィルター:適用中", text(f, R.id.txtFilterComment));
        // The total adds the listed durations: 30500 + 60000 = 90500 ms, shown as 01:30.
        assertEquals("計:01:30", text(f, R.id.txtSumTailTime));

        // Close changes nothing; release shows every row again.
        click(f, R.id.Fragment2_btn_hisotry_Filter);
        req = shadowOf(main).getNextStartedActivityForResult();
        d = Robolectric.buildActivity(FilterDialogActivity.class, req.intent).setup().get();
        // The dialog reopens with the saved dates filled in.
        assertEquals("2024/03/05", ((EditText) d.findViewById(R.id.filter_date_to)).getText().toString());
        click(d, R.id.filter_close_button);
        shadowOf(main).receiveResult(req.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertEquals(2, rows(f).size());
        click(f, R.id.Fragment2_btn_hisotry_Filter);
        req = shadowOf(main).getNextStartedActivityForResult();
        d = Robolectric.buildActivity(FilterDialogActivity.class, req.intent).setup().get();
        click(d, R.id.Fragment2_btn_hisotry_Filter_Release_button);
        shadowOf(main).receiveResult(req.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // All six rows return, including those outside the day.
        assertEquals(6, rows(f).size());
        assertEquals("件数:6\nフィルター:なし", text(f, R.id.txtFilterComment));
    }

    @Test
    public void switchAndGraphBars() throws Exception {
        long t = at("2024/03/05 10:00:00");
        // 63999 ms becomes a bar of 63, so bars use whole seconds with the rest cut off.
        call("0312345678", t, 63999, 0, 0);
        call("0120123456", t + 1000, 5000, 0, 1);
        call("0312345678", t + 2000, 10000, 0, 0);
        fragment2 f = openLog();
        click(f, R.id.Fragment2_btn_hisotry_Graph);
        GraphActivity g = Robolectric.buildActivity(GraphActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The graph lists calls oldest first, the reverse of the list's newest-first order.
        assertEquals(List.of("03-1234-5678", "0120-123-456", "03-1234-5678"), g.mChart.getData().getXVals());
        assertEquals(List.of(63f, 5f, 10f), bars(g.mChart.getData()));

        click(f, R.id.Fragment2_btn_hisotry_change);
        // The change button groups rows by number with a call count and no start time.
        assertEquals(List.of("|03-1234-5678||2回", "|0120-123-456||1回"), rows(f));
        click(f, R.id.Fragment2_btn_hisotry_Graph);
        g = Robolectric.buildActivity(GraphActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // In the count view the graph again reverses the list order, giving bars of 1 and 2.
        assertEquals(List.of("0120-123-456", "03-1234-5678"), g.mChart.getData().getXVals());
        assertEquals(List.of(1f, 2f), bars(g.mChart.getData()));
        click(f, R.id.Fragment2_btn_hisotry_change);
        // A second press goes back to one row per call.
        assertEquals(3, rows(f).size());
    }

    @Test
    public void placeholderAndEmptyHistory() {
        // Logging off: one placeholder row, and the graph opens on the empty table with the chart disabled.
        sp.edit().putBoolean("oldPrefLoghistory", true).putBoolean("prefEnabldedHistoryLog", false).commit();
        fragment2 f = openLog();
        // The placeholder row takes the place of the history while logging is off and is counted
        // as one entry.
        assertEquals(List.of("|履歴の記録はOFFです(詳細タブで設定できます)||"), rows(f));
        assertEquals("件数:1\nフィルター:なし", text(f, R.id.txtFilterComment));
        click(f, R.id.Fragment2_btn_hisotry_Graph);
        GraphActivity g = Robolectric.buildActivity(GraphActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertFalse(g.mChart.isEnabled());
        // The graph still opens, but with no data set and the chart disabled.
        assertTrue(g.mChart.getData().getDataSets().isEmpty());

        // Logging on with no rows: the tab refuses the graph.
        sp.edit().putBoolean("prefEnabldedHistoryLog", true).commit();
        // A new activity is needed so the tab reads logging as on; the table is still empty.
        f = openLog();
        click(f, R.id.Fragment2_btn_hisotry_Graph);
        // No activity was started, so the graph was refused.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("表示する履歴がありません", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordLimitSelectDeleteAndDeleteAll() throws Exception {
        long t = at("2024/03/05 10:00:00");
        call("0312345678", t, 83500, 0, 0);
        call("0120123456", t + 1000, 5000, 0, 0);
        call("09011112222", t + 2000, 7000, 0, 0);
        fragment2 f = openLog();

        click(f, R.id.Fragment2_btn_hisotry_count);
        // An empty value removes the limit preference instead of storing a number.
        confirmLimit("");
        assertFalse(sp.contains("prefHistoryRecortNumber"));
        click(f, R.id.Fragment2_btn_hisotry_count);
        confirmLimit("2");
        // 1000 is only the read default here; the stored value is 2.
        assertEquals(2, sp.getInt("prefHistoryRecortNumber", 1000));

        click(f, R.id.Fragment2_btn_history_SelectDelete);
        // The select-delete screen is started with startActivity, not for a result.
        HistorySelectionDelete s = Robolectric.buildActivity(HistorySelectionDelete.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView lv = s.findViewById(R.id.listView_SelectDelete);
        // The limit of 2 applies here too, so only the two newest rows appear, as "number\nMM/dd
        // HH:mm:ss [mm:ss]" with the same 100 s later start time.
        assertEquals(List.of("090-1111-2222\n03/05 10:01:42 [00:07]", "0120-123-456\n03/05 10:01:41 [00:05]"),
                List.of(lv.getAdapter().getItem(0), lv.getAdapter().getItem(1)));
        assertEquals(2, lv.getAdapter().getCount());
        click(s, R.id.FabSelectItemDelete);
        // Pressing delete with nothing checked only shows a toast.
        assertEquals("対象をチェックしてください", ShadowToast.getTextOfLatestToast());
        // Checks the second entry, the 0120 call.
        lv.setItemChecked(1, true);
        click(s, R.id.FabSelectItemDelete);
        confirm();
        // Only the checked row is gone; the older and newer rows keep their order.
        try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("select DialNumber from TBL_TalkHistory order by no", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("0312345678", c.getString(0));
            c.moveToNext();
            assertEquals("09011112222", c.getString(0));
        }

        // Delete all on the tab asks first, then empties the table.
        click(f, R.id.Fragment2_btn_history_delete);
        confirm();
        assertEquals(0, count("TBL_TalkHistory"));
        assertEquals("履歴を削除しました", ShadowToast.getTextOfLatestToast());
    }

    private static void confirmLimit(String value) {
        // The limit dialog has no id for its field, so the first EditText in its view tree is
        // used.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = findEditText(dlg.getWindow().getDecorView());
        field.setText(value);
        confirm();
    }

    private static EditText findEditText(View v) {
        // Depth-first, returning the first EditText found, or null if the tree has none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void shareSendsCsvThroughFileProvider() throws Exception {
        long t = at("2024/03/05 10:00:00");
        // An overrun of 30000 ms gives Over in the CSV; the free call's negative overrun leaves
        // that column empty.
        call("0312345678", t, 83500, 30000, 0);
        call("0120123456", t + 1000, 5000, -265000, 1);
        sp.edit().putBoolean("prefHistoryOvertimeShow", true).commit();
        fragment2 f = openLog();
        click(f, R.id.Fragment2_btn_hisotry_share);
        // The header is English even under the Japanese locale, and rows come newest first, as in
        // the list.
        String csv = "Phone number,Start date and time,Monitoring time,Over,Free\n"
                + "0120-123-456," + F.format(t + 101000) + ",00:05,,FREE\n"
                + "03-1234-5678," + F.format(t + 100000) + ",01:23,Over,\n";
        // The file is written to the app's external Documents folder under a fixed name, so each
        // share overwrites it.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "LongTalkStopperHistory.csv");
        assertEquals(csv, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(csv, send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is exposed through the app's FileProvider authority and its history_documents
        // path, not as a file URI.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.valnebex.anpan.longtalkstoper.fileprovider/history_documents/LongTalkStopperHistory.csv", uri.toString());
        // A dialog is still showing after the share intent is sent.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void rulesOverMarkerAndFilterSql() {
        // An overrun of 5000 ms is above the 1000 ms threshold, but with prefHistoryOvertimeShow
        // unset no marker appears.
        call("0312345678", 1000000000000L, 90000, 5000, 0);
        assertEquals("01:30", rows(openLog()).get(0).split("\\|")[3]);
        sp.edit().putBoolean("prefHistoryOvertimeShow", true).commit();
        // Under the en-rUS locale the marker reads 【Over】.
        assertEquals("【Over】01:30", rows(openLog()).get(0).split("\\|")[3]);

        longtalk_common c = new longtalk_common();
        // With no filter status set, no where clause is produced.
        assertEquals("", c.makeHistrySqlWhere(app));
        sp.edit().putBoolean("prefilter_StatusFLG", true).commit();
        // Status on with no other fields gives a clause that matches every row with no of 1 or
        // more.
        assertEquals("where no >= 1 ", c.makeHistrySqlWhere(app));
        sp.edit().putString("prefilter_phonenumber", "03' or 1=1 --").commit();
        // The phone number is wrapped in single quotes with each quote inside it doubled, so the
        // value stays one SQL string literal.
        assertEquals("where no >= 1 and DialNumber = '03'' or 1=1 --' ", c.makeHistrySqlWhere(app));
    }

    @Test
    public void databaseCreatedAndUpgradedToVersion4() throws Exception {
        // v 0 means no file, so the helper creates the schema; 1 to 3 start from that version's
        // tables.
        for (int v = 0; v <= 3; v++) {
            freshDatabase();
            // Slot 2 is blank and slot 10 has spaces, to check that blanks are skipped and numbers
            // trimmed when the white list is copied.
            sp.edit().putString("WhiteDialNo_1", "0312345678").putString("WhiteDialNo_2", "  ").putString("WhiteDialNo_10", " 09011112222 ").commit();
            if (v > 0) {
                // The old schema: version 1 had the history table, 2 added the white list, 3 the family-charge list.
                File path = app.getDatabasePath("longtalkstoper.db");
                path.getParentFile().mkdirs();
                SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
                for (int i = 0; i < v; i++) old.execSQL(oldTable(TABLES[i]));
                // The stored version is what makes the helper run its upgrade from v up to 4.
                old.setVersion(v);
                old.close();
            }
            // Opening for writing runs the create or upgrade.
            SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
            assertEquals(4, db.getVersion());
            // count throws if any of the four tables is missing after the upgrade.
            for (String table : TABLES) count(table);
            try (Cursor c = db.rawQuery("select PhoneNumber, DisplayText from TBL_Whitelist order by no", null)) {
                // Only the upgrade from version 1, which creates the white list table, copies the
                // stored numbers into it, labelled 連絡先 plus their slot number.
                if (v == 1) {
                    assertEquals(2, c.getCount());
                    c.moveToFirst();
                    assertEquals("0312345678|連絡先1", c.getString(0) + "|" + c.getString(1));
                    c.moveToNext();
                    assertEquals("09011112222|連絡先10", c.getString(0) + "|" + c.getString(1));
                } else {
                    // Version 0 is a fresh create, and versions 2 and 3 already had the table, so
                    // neither copies the numbers.
                    assertEquals("version " + v, 0, c.getCount());
                }
            }
            // Closed so the next pass can delete the file.
            db.close();
        }
    }

    private static String oldTable(String name) {
        // The history table has call columns; each list table has number, display text and update
        // date.
        String cols = name.equals("TBL_TalkHistory")
                ? "[StartTime] INTEGER NOT NULL,[EndTime] INTEGER,[DialNumber] TEXT,[OverRanTime] INTEGER,[SettingHungTime] INTEGER,[FreeNumberFLG] INTEGER,"
                : "[PhoneNumber] TEXT,[DisplayText] TEXT,[UpdateDate] INTEGER,";
        return "CREATE TABLE [" + name + "] ([no] INTEGER PRIMARY KEY AUTOINCREMENT," + cols
                + "[FillerTxt1] TEXT,[FillerTxt2] TEXT,[FillerTxt3] TEXT,[FillerTxt4] TEXT,[FillerTxt5] TEXT,"
                + "[FillerInt1] INTEGER,[FillerInt2] INTEGER,[FillerInt3] INTEGER,[FillerInt4] INTEGER,[FillerInt5] INTEGER);";
    }
}
