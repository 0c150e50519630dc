/*
 * Lists TBL_TalkHistory rows as multiple-choice items and deletes the checked ones after a
 * confirmation dialog. GetHistorylistDataSQL builds the display strings and fills dataUniqueID so
 * that list position i maps to that row's no column. onCreate stores the item count in
 * DisplayItemDataCnt. The dialog handler walks positions 0 to DisplayItemDataCnt-1 and passes each
 * checked position's no to DeleteTBL_TalkHistorySelection. The map, the count and the adapter
 * items must come from the same query, or a position would delete the wrong row.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HistorySelectionDelete extends Activity {

    private DatabaseHelper mDBHelper;
    // list position -> row "no" of TBL_TalkHistory
    Map dataUniqueID = new HashMap();
    /**
     * Number of rows loaded into the list, which bounds the position loop in the delete handler.
     */
    int DisplayItemDataCnt=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historyselectiondelete);
        final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        TextView Titlemessage = findViewById(R.id.SelectDeleteTitlemessage);
        Titlemessage.setText("削除する履歴を選択してください");



        ListView listView = findViewById(R.id.listView_SelectDelete);
        // Cleared before the query refills it, so no position keeps a row number from an earlier
        // load.
        dataUniqueID.clear();
        ArrayList<String> historyItems = GetHistorylistDataSQL();
        DisplayItemDataCnt = historyItems.size();
        ArrayAdapter<String> itemAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, historyItems);

        listView.setAdapter(itemAdapter);

        FloatingActionButton DeleteHistoryfab = findViewById(R.id.FabSelectItemDelete);
        DeleteHistoryfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public	void onClick(View v){
                ListView listView = findViewById(R.id.listView_SelectDelete);
                // A count of zero means nothing is checked, so only a toast is shown and no dialog
                // opens.
                int cntCheckedView = listView.getCheckedItemCount();
                if (cntCheckedView<=0) {
                    Toast.makeText(getApplicationContext(),"対象をチェックしてください" ,Toast.LENGTH_LONG).show();
                } else {

                    AlertDialog.Builder dlg = new AlertDialog.Builder(HistorySelectionDelete.this);
                    dlg.setTitle("履歴削除");
                    dlg.setMessage("選択した監視履歴を削除します。\nよろしいですか？");
                    dlg.setPositiveButton("削除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ListView listView = findViewById(R.id.listView_SelectDelete);
                            // The keys are list positions, the same keys that dataUniqueID uses.
                            SparseBooleanArray checked = listView.getCheckedItemPositions();

                            int i;
                            // Example: with three items and positions 0 and 2 checked, the rows
                            // whose no values were stored at keys 0 and 2 are deleted, and
                            // position 1 reads false and is skipped.
                            for(i=0; i<DisplayItemDataCnt; i++){
                                if(checked.get(i)) {
                                    DeleteTBL_TalkHistorySelection(String.valueOf(dataUniqueID.get(i)));
                                }
                            }

                            if(i>0) {
                                Toast.makeText(getApplicationContext(), "履歴を削除しました、再起動してください。", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                    dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    dlg.show();

                }
            }
        });

    }


    /**
     * Returns one display string per history row, newest StartTime first, capped by the
     * prefHistoryRecortNumber preference (1000 when unset). The WHERE text from makeHistrySqlWhere
     * goes directly before order by. Each row's no is stored under its position in dataUniqueID.
     * On SQLException the error is logged and the strings collected so far are returned.
     */
    public ArrayList<String> GetHistorylistDataSQL() {
        ArrayList<String> rtnarray = new ArrayList<>();
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int preFhistoryRecortNumber = sp.getInt("prefHistoryRecortNumber",1000);

        mDBHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        longtalk_common m_longtalk_common = new longtalk_common();
        String where = m_longtalk_common.makeHistrySqlWhere(getApplicationContext());

        String strSQL = "Select no,StartTime,DialNumber,OverRanTime,FreeNumberFLG,EndTime from TBL_TalkHistory " + where +
                "order by StartTime desc limit " + String.valueOf(preFhistoryRecortNumber)  ;
        try {
            SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(strSQL, null);
            cursor.moveToFirst();
            // moveToFirst above and moveToNext at the end of each pass keep the cursor on row i.
            for(int i = 0; i < cursor.getCount(); i++){
                SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
                Long startTimeL=cursor.getLong(1);

                startTimeL+=100000;
                String CallTimeDisplay = "";

                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // An EndTime of zero or less shows NonRecord in place of a duration.
                if (cursor.getLong(5) <= 0) {
                    CallTimeDisplay = "NonRecord";
                }else {
                    // Times are in milliseconds: an EndTime minus StartTime of 125000 gives 2
                    // minutes and 5 seconds, shown as 02:05.
                    Long cldiff= cursor.getLong(5)-cursor.getLong(1) ;
                    Long cldiff_m= cldiff/1000/60;
                    Long cldiff_s= (cldiff/1000)%60;

                    CallTimeDisplay = String.format("%1$02d", cldiff_m) + ":" + String.format("%1$02d", cldiff_s);
                }
                Map mp = new HashMap();
                if (cursor.getInt(4)==1) {
                    mp.put("historytxtRecortNumber", "【FREE】");
                }else{
                    mp.put("historytxtRecortNumber", "");
                }
                // Each item shows the formatted number on one line and month/day time plus
                // duration on the next.
                String strHistoryUnit = getFormattedPhoneNumber(cursor.getString(2)) + "\n" + outputFormat.format(new Date(startTimeL))
                        + " [" + CallTimeDisplay + "]";

                rtnarray.add(strHistoryUnit);
                // The key is the boxed Integer i, which matches the Integer lookup
                // dataUniqueID.get(i) in the delete handler.
                dataUniqueID.put(i,cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        }catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }
        return rtnarray;
    }

    /**
     * Parses the number with JP as the default region and returns it in national format. If
     * parsing fails, the input string is returned unchanged.
     */
    private String getFormattedPhoneNumber(String phoneNum){
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String countryCode = "JP";

        String phoneFormatted = "";

        try {
            PhoneNumber phoneNumber = phoneUtil.parse(phoneNum, countryCode);
            phoneFormatted = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

        } catch (NumberParseException e) {
            Log.e("app tag", "電話番号をフォーマットできませんでした", e);
            phoneFormatted = phoneNum;
        }
        return phoneFormatted;
    }


    /**
     * Deletes the TBL_TalkHistory rows whose no equals rowID. The value goes unquoted into the
     * SQL, so it must be a numeric no stored by GetHistorylistDataSQL. An SQLException is only
     * logged, and the database is closed afterwards in either case.
     */
    private void DeleteTBL_TalkHistorySelection(String rowID) {
        mDBHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        try {
            String strSQL = "delete from TBL_TalkHistory where no = " + rowID + ";";
            db.execSQL(strSQL);

        }catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }

        db.close();

    }


}
