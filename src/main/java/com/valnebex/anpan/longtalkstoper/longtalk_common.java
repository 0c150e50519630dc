/*
 * Helper checks and table edits for call screening. The checks look at the dialed number saved
 * under the preference "prefCallPhoneNumber" and test it against three whitelist tables, free-dial
 * prefixes and emergency numbers. Insert, update and delete pick one of those tables by the code
 * "1", "2" or anything else. A history WHERE clause is built from filter preferences, and an asset
 * named Carrier.txt is read to detect carrier markers. None of the checks take the number as a
 * parameter, so it must be stored in preferences before any of them is called.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Every method works through the Context passed in, not through this activity's own context.
 */
public class longtalk_common extends Activity {


    /**
     * Used only by the second match rule in WhiteListCkSQL.
     */
    CommonOriginalUtili commonOriginalUtili = new CommonOriginalUtili();

    /**
     * Reassigned from DatabaseHelper.getInstance at the start of every database method, so no
     * method depends on an earlier call having set it.
     */
    private DatabaseHelper mDBHelper;

    /**
     * Returns true when any trimmed, non-empty PhoneNumber in TBL_Whitelist is a prefix of the
     * stored number, either as stored or after both numbers pass through DeleteJapaneseCode81;
     * e.g. row "090" and number "09012345678" gives true.
     */
    public Boolean WhiteListCkSQL(Context c){
        // Single-element array holds the result; it stays false when no row matches or the query
        // throws SQLException.
        final Boolean[] CanLoadFLG = {false};
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        // An unset preference yields "", which the length check in the direct-prefix rule rejects
        // for every row.
        String CallPhoneNumber = settings.getString("prefCallPhoneNumber", "");

        mDBHelper = DatabaseHelper.getInstance(c);

        // 読み取り可能なデータベースを取得
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        SQLiteCursor cursor;

        try {
            cursor = (SQLiteCursor)db.rawQuery("Select PhoneNumber from TBL_Whitelist", null);

            cursor.moveToFirst();

            // After moveToFirst the loop runs getCount times, advancing with moveToNext; an empty
            // table means zero passes and a false result.
            for (int i = 0; i < cursor.getCount(); i++ ) {

                String wPhoneNumber2 = cursor.getString(0);
                wPhoneNumber2 = wPhoneNumber2.trim();

                // The empty-row check matters because startsWith("") is true, so a blank row would
                // otherwise match every number.
                if ((!wPhoneNumber2.equals("") && CallPhoneNumber.length() >=  1) && CallPhoneNumber.startsWith(wPhoneNumber2)
                        ||
                        (!wPhoneNumber2.equals("") && commonOriginalUtili.DeleteJapaneseCode81(CallPhoneNumber).length() >=  1) && commonOriginalUtili.DeleteJapaneseCode81(CallPhoneNumber).startsWith(commonOriginalUtili.DeleteJapaneseCode81(wPhoneNumber2))){

                    CanLoadFLG[0] = true;
                    // Stops at the first match; the cursor is still closed below.
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();

        }catch (SQLException e) {
            // A query failure is logged under the tag ERROR and the method returns false instead
            // of throwing.
            Log.e("ERROR", e.toString());
        }

        return CanLoadFLG[0];
    }

    /**
     * Same direct-prefix rule against TBL_FamilyChargeWhitelist, with no DeleteJapaneseCode81
     * form. It returns false without opening the database unless prefFamilyChargeListNonAlert is
     * true.
     */
    public Boolean WhiteListCkSQLCharge(Context c){
        final Boolean[] CanLoadFLG = {false};
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);



        if(settings.getBoolean("prefFamilyChargeListNonAlert", false)) {
            String CallPhoneNumber = settings.getString("prefCallPhoneNumber", "");

            mDBHelper = DatabaseHelper.getInstance(c);

            // 読み取り可能なデータベースを取得
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            SQLiteCursor cursor;

            try {
                cursor = (SQLiteCursor) db.rawQuery("Select PhoneNumber from TBL_FamilyChargeWhitelist", null);

                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++) {

                    String wPhoneNumber2 = cursor.getString(0);
                    wPhoneNumber2 = wPhoneNumber2.trim();

                    if ((!wPhoneNumber2.equals("") && CallPhoneNumber.length() >= 1) && CallPhoneNumber.startsWith(wPhoneNumber2)
                            ) {

                        CanLoadFLG[0] = true;
                        break;
                    }
                    cursor.moveToNext();
                }
                cursor.close();

            } catch (SQLException e) {
                Log.e("ERROR", e.toString());
            }
        }

        return CanLoadFLG[0];
    }
    /**
     * Direct-prefix match against TBL_SendDialogWhitelist, with no preference gate and no
     * DeleteJapaneseCode81 form.
     */
    public Boolean WhiteListCkSQLSendDialog(Context c){
        final Boolean[] CanLoadFLG = {false};
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        String CallPhoneNumber = settings.getString("prefCallPhoneNumber", "");

        mDBHelper = DatabaseHelper.getInstance(c);

        // 読み取り可能なデータベースを取得
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        SQLiteCursor cursor;

        try {
            cursor = (SQLiteCursor)db.rawQuery("Select PhoneNumber from TBL_SendDialogWhitelist", null);

            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++ ) {

                String wPhoneNumber2 = cursor.getString(0);
                wPhoneNumber2 = wPhoneNumber2.trim();

                if ((!wPhoneNumber2.equals("") && CallPhoneNumber.length() >=  1) && CallPhoneNumber.startsWith(wPhoneNumber2)){

                    CanLoadFLG[0] = true;
                    break;
                }
                cursor.moveToNext();
            }
            cursor.close();

        }catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }

        return CanLoadFLG[0];
    }

    /**
     * True when the stored number starts with "0120" or "0800"; e.g. "0120123456" gives true,
     * "012" gives false.
     */
    public Boolean FreeDialCk(Context c){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        String CallPhoneNumber = settings.getString("prefCallPhoneNumber", "");

        // The length of at least 4 must be checked first so that substring(0,4) cannot throw on a
        // short number.
        if (CallPhoneNumber.length() >= 4 && CallPhoneNumber.length() != 0
                && (CallPhoneNumber.substring(0,4).equals("0120") || CallPhoneNumber.substring(0,4).equals("0800"))){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Exact comparison only: "110", "118" or "119" match, but a longer number such as "1100" does
     * not.
     */
    public Boolean EmagencyDialCk(Context c){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        String CallPhoneNumber = settings.getString("prefCallPhoneNumber", "");

        if (CallPhoneNumber.equals("110") || CallPhoneNumber.equals("118") || CallPhoneNumber.equals("119")){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Inserts one row into the table chosen by wCD. PhoneNumber and DisplayText are bound as ?
     * parameters, UpdateDate gets the current time, filler text columns get '' and filler int
     * columns get 0. A null wCD throws NullPointerException at equals.
     */
    public void insertTBL_WhiteList(String PhoneNumber, String DisplayText, Context c,String wCD){

        mDBHelper = DatabaseHelper.getInstance(c);
        // 読み取り可能なデータベースを取得
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        // Milliseconds since the epoch, written into the statement as a numeric literal.
        Long UpdateDateLong = new Date().getTime();



        // "1" selects TBL_Whitelist, "2" selects TBL_FamilyChargeWhitelist, and any other code
        // falls through to TBL_SendDialogWhitelist.
        if(wCD.equals("1")){
            //INSERT
            db.execSQL("insert into TBL_Whitelist (PhoneNumber,DisplayText,UpdateDate,FillerTxt1,FillerTxt2,FillerTxt3,FillerTxt4,FillerTxt5,FillerInt1,FillerInt2,FillerInt3,FillerInt4,FillerInt5)"
                    +" values"
                    +" ("
                    +"?" //PhoneNumber
                    +","
                    + "?" //DisplayText
                    +","
                    +UpdateDateLong
                    +","
                    + "'"+""+"'" //FillerTxt1
                    +","
                    + "'"+""+"'" //FillerTxt2
                    +","
                    + "'"+""+"'" //FillerTxt3
                    +","
                    + "'"+""+"'" //FillerTxt4
                    +","
                    + "'"+""+"'" //FillerTxt5
                    +","
                    + 0 //FillerInt1
                    +","
                    + 0 //FillerInt2
                    +","
                    + 0 //FillerInt3
                    +","
                    + 0 //FillerInt4
                    +","
                    + 0 //FillerInt5
                    +");", new Object[]{PhoneNumber, DisplayText});
        }else if(wCD.equals("2")){
                //INSERT
                db.execSQL("insert into TBL_FamilyChargeWhitelist (PhoneNumber,DisplayText,UpdateDate,FillerTxt1,FillerTxt2,FillerTxt3,FillerTxt4,FillerTxt5,FillerInt1,FillerInt2,FillerInt3,FillerInt4,FillerInt5)"
                        +" values"
                        +" ("
                        +"?" //PhoneNumber
                        +","
                        + "?" //DisplayText
                        +","
                        +UpdateDateLong
                        +","
                        + "'"+""+"'" //FillerTxt1
                        +","
                        + "'"+""+"'" //FillerTxt2
                        +","
                        + "'"+""+"'" //FillerTxt3
                        +","
                        + "'"+""+"'" //FillerTxt4
                        +","
                        + "'"+""+"'" //FillerTxt5
                        +","
                        + 0 //FillerInt1
                        +","
                        + 0 //FillerInt2
                        +","
                        + 0 //FillerInt3
                        +","
                        + 0 //FillerInt4
                        +","
                        + 0 //FillerInt5
                        +");", new Object[]{PhoneNumber, DisplayText});

        }else{
                       //INSERT
            db.execSQL("insert into TBL_SendDialogWhitelist (PhoneNumber,DisplayText,UpdateDate,FillerTxt1,FillerTxt2,FillerTxt3,FillerTxt4,FillerTxt5,FillerInt1,FillerInt2,FillerInt3,FillerInt4,FillerInt5)"
                    +" values"
                    +" ("
                    +"?" //PhoneNumber
                    +","
                    + "?" //DisplayText
                    +","
                    +UpdateDateLong
                    +","
                    + "'"+""+"'" //FillerTxt1
                    +","
                    + "'"+""+"'" //FillerTxt2
                    +","
                    + "'"+""+"'" //FillerTxt3
                    +","
                    + "'"+""+"'" //FillerTxt4
                    +","
                    + "'"+""+"'" //FillerTxt5
                    +","
                    + 0 //FillerInt1
                    +","
                    + 0 //FillerInt2
                    +","
                    + 0 //FillerInt3
                    +","
                    + 0 //FillerInt4
                    +","
                    + 0 //FillerInt5
                    +");", new Object[]{PhoneNumber, DisplayText});
        }


    }

    /**
     * Rewrites PhoneNumber and DisplayText on the row whose no column equals no, in the table
     * chosen by wCD as in insertTBL_WhiteList. UpdateDate is left unchanged, and a no that matches
     * nothing changes no row.
     */
    public void updateTBL_WhiteList(String PhoneNumber, String DisplayText,String no ,Context c,String wCD){
        mDBHelper = DatabaseHelper.getInstance(c);
        // 読み取り可能なデータベースを取得
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Long UpdateDateLong = new Date().getTime();

        String strSQL;



        if(wCD.equals("1")){
            strSQL = "update TBL_Whitelist"
                    +" set"
                    +" PhoneNumber = ?,"
                    +" DisplayText = ? ";
            // Only the two values are bound; no is joined into the statement text, so it must be
            // plain digits, e.g. "3" gives "where no = 3;".
            db.execSQL(strSQL + "where no = "+no+";", new Object[]{PhoneNumber, DisplayText});
        }else if(wCD.equals("2")){
            strSQL = "update TBL_FamilyChargeWhitelist"
                    +" set"
                    +" PhoneNumber = ?,"
                    +" DisplayText = ? ";
            db.execSQL(strSQL + "where no = "+no+";", new Object[]{PhoneNumber, DisplayText});

        }else{
            strSQL = "update TBL_SendDialogWhitelist"
                    +" set"
                    +" PhoneNumber = ?,"
                    +" DisplayText = ? ";
            db.execSQL(strSQL + "where no = "+no+";", new Object[]{PhoneNumber, DisplayText});
        }


    }

    /**
     * Deletes the row whose no column equals no from the table chosen by wCD, using the same table
     * selection as insert and update.
     */
    public void deleteTBL_WhiteList(String no ,Context c,String wCD){
        mDBHelper = DatabaseHelper.getInstance(c);
        // 読み取り可能なデータベースを取得
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        Long UpdateDateLong = new Date().getTime();

        String strSQL;

        if(wCD.equals("1")){
            strSQL = "delete from TBL_Whitelist";
            db.execSQL(strSQL + " where no = "+no+";");
        }else if(wCD.equals("2")){
            strSQL = "delete from TBL_FamilyChargeWhitelist";
            db.execSQL(strSQL + " where no = "+no+";");

        }else{
            strSQL = "delete from TBL_SendDialogWhitelist";
            db.execSQL(strSQL + " where no = "+no+";");
        }


    }

    /**
     * Returns "" when prefilter_StatusFLG is off, which leaves the history query unfiltered.
     * Otherwise it starts from the base predicate "where no >= 1 " so that each optional filter
     * can be appended with "and". Example: with a number, a from-date of 1000 and free-dial off,
     * the result is "where no >= 1 and DialNumber = '…' and StartTime >= 1000 and FreeNumberFLG =
     * 0 ".
     */
    public String makeHistrySqlWhere(Context c){

        SharedPreferences ShrdPref = PreferenceManager.getDefaultSharedPreferences(c);


        String WhereTxt = "";

        if(ShrdPref.getBoolean("prefilter_StatusFLG",false)){
            if(!ShrdPref.getString("prefilter_phonenumber","").equals("")){
                // The number is quoted with DatabaseUtils.sqlEscapeString before being joined, so
                // quotes in it cannot end the literal.
                WhereTxt =  "where no >= 1 " + "and DialNumber = "+DatabaseUtils.sqlEscapeString(ShrdPref.getString("prefilter_phonenumber",""))+" ";
            }else{
                WhereTxt = "where no >= 1 ";
            }
            // A stored bound of 0, which is also the default, means the bound is unset and no
            // StartTime condition is added.
            if(!(ShrdPref.getLong("prefilter_date_fromlong",0)==0)){
                WhereTxt = WhereTxt + "and StartTime >= "+String.valueOf(ShrdPref.getLong("prefilter_date_fromlong",0)) + " ";
            }
            if(!(ShrdPref.getLong("prefilter_date_tolong",0)==0)){
                WhereTxt = WhereTxt + "and StartTime <= "+String.valueOf(ShrdPref.getLong("prefilter_date_tolong",0)) + " ";
            }
            // The default of true means free-dial calls are included unless the user turned them
            // off.
            if(!ShrdPref.getBoolean("prefilter_FreeDial",true)){
                WhereTxt = WhereTxt + "and FreeNumberFLG = 0 ";
            }

        }

        return WhereTxt;
    }

    /**
     * Reads Carrier.txt line by line into one string and returns "SB" if it contains "SB"
     * (case-sensitive), otherwise "". Any exception while opening, reading or closing returns "".
     */
    public String GetCarrierSetting(Context context){
        AssetManager as = context.getResources().getAssets();
        InputStream is = null;
        BufferedReader bReader = null;
        String ret = "";
        Boolean ERRORFLG = false;

        try {
            is = as.open("Carrier.txt");
            bReader = new BufferedReader(new InputStreamReader(is));
            String line = "";

            while ((line = bReader.readLine()) != null) {
                ret += line + "\n";
            }
        } catch (Exception e) {
            ERRORFLG = true;
        }finally {
            try {
                if(is != null){
                    is.close();
                }
                bReader.close();
            } catch (Exception e2) {
                // A failure while closing also marks the read as failed, so content that was read
                // completely is discarded.
                ERRORFLG = true;
            }
        }

        if(ERRORFLG){
            return "";
        }else{
            if(ret.indexOf("SB") != -1){
                return "SB";
            }else{
                return "";
            }
        }

    }

    /**
     * Returns the whole Carrier.txt content uppercased, or "" on any read or close exception.
     */
    public String GetCarrierSettingAmazon(Context context){
        AssetManager as = context.getResources().getAssets();
        InputStream is = null;
        BufferedReader bReader = null;
        String ret = "";
        Boolean ERRORFLG = false;

        try {
            is = as.open("Carrier.txt");
            bReader = new BufferedReader(new InputStreamReader(is));
            String line = "";

            while ((line = bReader.readLine()) != null) {
                ret += line + "\n";
            }
        } catch (Exception e) {
            ERRORFLG = true;
        }finally {
            try {
                if(is != null){
                    is.close();
                }
                bReader.close();
            } catch (Exception e2) {
                ERRORFLG = true;
            }
        }

        if(ERRORFLG){
            return "";
        }else{
            return ret.toUpperCase();
        }

    }

    /**
     * GetCarrierSetting only ever returns "SB" or "", so this is true exactly when the file
     * contains "SB" in upper case.
     */
    public Boolean GetCarrierSBSetting(Context c){
        if(GetCarrierSetting(c).indexOf("SB") != -1){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Content is uppercased before the search, so "amazon", "Amazon" and "AMAZON" all match.
     */
    public Boolean GetCarrierAmazonSetting(Context c){
        if(GetCarrierSettingAmazon(c).toUpperCase().indexOf("AMAZON") != -1){
            return true;
        }else{
            return false;
        }
    }




}
