/*
 * Owns the app's SQLite file longtalkstoper.db at schema version 4, reached through one
 * process-wide instance from getInstance. A new install gets every table in onCreate: a
 * call-history table plus three whitelist tables with an identical layout of number, display text,
 * update time and five spare text and five spare integer columns. An existing database gets only
 * its missing tables from onUpgrade, and one at version 1 also has its whitelist seeded from
 * numbers kept in default shared preferences. onCreate and onUpgrade must stay in step, so a table
 * added to one needs the same columns in the other.
 */
package com.valnebex.anpan.longtalkstoper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import java.util.Date;

class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static DatabaseHelper instance;
    private static final String DB_NAME = "longtalkstoper.db";
    //************* データベースのversionをあげる際は、このバージョンを変える
    private static final int DB_VERSION = 4;
    /**
     * Kept only so onUpgrade can read shared preferences; it is whatever context the first
     * getInstance call passed, held as long as the singleton lives.
     */
    private Context prm_context;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        prm_context= context;
    }

    /**
     * Synchronized so two threads cannot each build an instance; the context of later calls is
     * ignored once the instance exists.
     */
    public synchronized static DatabaseHelper getInstance(final Context appContext) {
        if(instance == null) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        String TBL = "";
        TBL = TBL + "CREATE TABLE [TBL_TalkHistory] (";
        // AUTOINCREMENT keeps SQLite from reusing the number of a deleted row.
        TBL = TBL + "[no] INTEGER PRIMARY KEY AUTOINCREMENT,";
        // StartTime is the only column declared NOT NULL, so an insert without it fails.
        TBL = TBL + "[StartTime] INTEGER NOT NULL,";
        TBL = TBL + "[EndTime] INTEGER,";
        TBL = TBL + "[DialNumber] TEXT,";
        TBL = TBL + "[OverRanTime] INTEGER,";
        TBL = TBL + "[SettingHungTime] INTEGER,";
        TBL = TBL + "[FreeNumberFLG] INTEGER,";
        TBL = TBL + "[FillerTxt1] TEXT,";
        TBL = TBL + "[FillerTxt2] TEXT,";
        TBL = TBL + "[FillerTxt3] TEXT,";
        TBL = TBL + "[FillerTxt4] TEXT,";
        TBL = TBL + "[FillerTxt5] TEXT,";
        TBL = TBL + "[FillerInt1] INTEGER,";
        TBL = TBL + "[FillerInt2] INTEGER,";
        TBL = TBL + "[FillerInt3] INTEGER,";
        TBL = TBL + "[FillerInt4] INTEGER,";
        TBL = TBL + "[FillerInt5] INTEGER";
        TBL = TBL + " );";
        db.execSQL(TBL);

        TBL = "";
        // This layout matches the two whitelist tables below and the tables onUpgrade creates;
        // keeping them identical lets the same column names work on all three.
        TBL = TBL + "CREATE TABLE [TBL_Whitelist] (";
        TBL = TBL + "[no] INTEGER PRIMARY KEY AUTOINCREMENT,";
        TBL = TBL + "[PhoneNumber] TEXT,";
        TBL = TBL + "[DisplayText] TEXT,";
        TBL = TBL + "[UpdateDate] INTEGER,";
        TBL = TBL + "[FillerTxt1] TEXT,";
        TBL = TBL + "[FillerTxt2] TEXT,";
        TBL = TBL + "[FillerTxt3] TEXT,";
        TBL = TBL + "[FillerTxt4] TEXT,";
        TBL = TBL + "[FillerTxt5] TEXT,";
        TBL = TBL + "[FillerInt1] INTEGER,";
        TBL = TBL + "[FillerInt2] INTEGER,";
        TBL = TBL + "[FillerInt3] INTEGER,";
        TBL = TBL + "[FillerInt4] INTEGER,";
        TBL = TBL + "[FillerInt5] INTEGER";
        TBL = TBL + " );";
        db.execSQL(TBL);

        TBL = "";
        TBL = TBL + "CREATE TABLE [TBL_FamilyChargeWhitelist] (";
        TBL = TBL + "[no] INTEGER PRIMARY KEY AUTOINCREMENT,";
        TBL = TBL + "[PhoneNumber] TEXT,";
        TBL = TBL + "[DisplayText] TEXT,";
        TBL = TBL + "[UpdateDate] INTEGER,";
        TBL = TBL + "[FillerTxt1] TEXT,";
        TBL = TBL + "[FillerTxt2] TEXT,";
        TBL = TBL + "[FillerTxt3] TEXT,";
        TBL = TBL + "[FillerTxt4] TEXT,";
        TBL = TBL + "[FillerTxt5] TEXT,";
        TBL = TBL + "[FillerInt1] INTEGER,";
        TBL = TBL + "[FillerInt2] INTEGER,";
        TBL = TBL + "[FillerInt3] INTEGER,";
        TBL = TBL + "[FillerInt4] INTEGER,";
        TBL = TBL + "[FillerInt5] INTEGER";
        TBL = TBL + " );";
        db.execSQL(TBL);

        TBL = "";
        TBL = TBL + "CREATE TABLE [TBL_SendDialogWhitelist] (";
        TBL = TBL + "[no] INTEGER PRIMARY KEY AUTOINCREMENT,";
        TBL = TBL + "[PhoneNumber] TEXT,";
        TBL = TBL + "[DisplayText] TEXT,";
        TBL = TBL + "[UpdateDate] INTEGER,";
        TBL = TBL + "[FillerTxt1] TEXT,";
        TBL = TBL + "[FillerTxt2] TEXT,";
        TBL = TBL + "[FillerTxt3] TEXT,";
        TBL = TBL + "[FillerTxt4] TEXT,";
        TBL = TBL + "[FillerTxt5] TEXT,";
        TBL = TBL + "[FillerInt1] INTEGER,";
        TBL = TBL + "[FillerInt2] INTEGER,";
        TBL = TBL + "[FillerInt3] INTEGER,";
        TBL = TBL + "[FillerInt4] INTEGER,";
        TBL = TBL + "[FillerInt5] INTEGER";
        TBL = TBL + " );";
        db.execSQL(TBL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps run in turn: version 1 or 2 first gets the tables of version 3, then any
        // version below 4 gets TBL_SendDialogWhitelist.
        String TBL = "";
        // A version-1 database has only the history table, so this branch adds both whitelist
        // tables of version 3.
        if (oldVersion == 1 && newVersion >= 3 ){

            //WhiteListテーブル追加
            TBL = "";
            TBL = TBL + "CREATE TABLE [TBL_Whitelist] (";
            TBL = TBL + "[no] INTEGER PRIMARY KEY AUTOINCREMENT,";
            TBL = TBL + "[PhoneNumber] TEXT,";
            TBL = TBL + "[DisplayText] TEXT,";
            TBL = TBL + "[UpdateDate] INTEGER,";
            TBL = TBL + "[FillerTxt1] TEXT,";
            TBL = TBL + "[FillerTxt2] TEXT,";
            TBL = TBL + "[FillerTxt3] TEXT,";
            TBL = TBL + "[FillerTxt4] TEXT,";
            TBL = TBL + "[FillerTxt5] TEXT,";
            TBL = TBL + "[FillerInt1] INTEGER,";
            TBL = TBL + "[FillerInt2] INTEGER,";
            TBL = TBL + "[FillerInt3] INTEGER,";
            TBL = TBL + "[FillerInt4] INTEGER,";
            TBL = TBL + "[FillerInt5] INTEGER";
            TBL = TBL + " );";
            db.execSQL(TBL);

            //保存済みのWhiteDialNo_設定から
            // WhiteListテーブルを更新する
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.prm_context);
            new longtalk_common();
            // Numbers were kept under ten keys, WhiteDialNo_1 through WhiteDialNo_10.
            int cnt = 10;
            for (int i = 1; i <= cnt; i++) {
                // A missing key reads as the empty default and is trimmed, so whitespace-only
                // entries are skipped too.
                String wdn = pref.getString("WhiteDialNo_" + String.valueOf(i),"").trim();
                //空なら登録しない。
                if(!wdn.equals("")) {
                    Long updateDate = new Date().getTime();
                    // The number is bound as a parameter; the display text is a label ending in
                    // the key index, for example 3 for WhiteDialNo_3, UpdateDate is the current
                    // time in epoch milliseconds, and the spare columns are blank or 0.
                    db.execSQL(
                            "insert into TBL_Whitelist " +
                                    "(PhoneNumber,DisplayText,UpdateDate,FillerTxt1,FillerTxt2,FillerTxt3,FillerTxt4,FillerTxt5," +
                                    "FillerInt1,FillerInt2,FillerInt3,FillerInt4,FillerInt5)" +
                                    " values " +
                                    "(?,'連絡先" + String.valueOf(i) + "'," + updateDate + ",'',''," +
                                    "'','','',0,0,0,0,0);",
                            new Object[]{wdn}
                    );
                }

            }

            //FamilyChargeテーブル追加
            TBL = "";
            TBL = TBL + "CREATE TABLE [TBL_FamilyChargeWhitelist] (";
            TBL = TBL + "[no] INTEGER PRIMARY KEY AUTOINCREMENT,";
            TBL = TBL + "[PhoneNumber] TEXT,";
            TBL = TBL + "[DisplayText] TEXT,";
            TBL = TBL + "[UpdateDate] INTEGER,";
            TBL = TBL + "[FillerTxt1] TEXT,";
            TBL = TBL + "[FillerTxt2] TEXT,";
            TBL = TBL + "[FillerTxt3] TEXT,";
            TBL = TBL + "[FillerTxt4] TEXT,";
            TBL = TBL + "[FillerTxt5] TEXT,";
            TBL = TBL + "[FillerInt1] INTEGER,";
            TBL = TBL + "[FillerInt2] INTEGER,";
            TBL = TBL + "[FillerInt3] INTEGER,";
            TBL = TBL + "[FillerInt4] INTEGER,";
            TBL = TBL + "[FillerInt5] INTEGER";
            TBL = TBL + " );";
            db.execSQL(TBL);



        }else if (oldVersion == 2 && newVersion >= 3){

            //FamilyChargeテーブル追加
            TBL = "";
            TBL = TBL + "CREATE TABLE [TBL_FamilyChargeWhitelist] (";
            TBL = TBL + "[no] INTEGER PRIMARY KEY AUTOINCREMENT,";
            TBL = TBL + "[PhoneNumber] TEXT,";
            TBL = TBL + "[DisplayText] TEXT,";
            TBL = TBL + "[UpdateDate] INTEGER,";
            TBL = TBL + "[FillerTxt1] TEXT,";
            TBL = TBL + "[FillerTxt2] TEXT,";
            TBL = TBL + "[FillerTxt3] TEXT,";
            TBL = TBL + "[FillerTxt4] TEXT,";
            TBL = TBL + "[FillerTxt5] TEXT,";
            TBL = TBL + "[FillerInt1] INTEGER,";
            TBL = TBL + "[FillerInt2] INTEGER,";
            TBL = TBL + "[FillerInt3] INTEGER,";
            TBL = TBL + "[FillerInt4] INTEGER,";
            TBL = TBL + "[FillerInt5] INTEGER";
            TBL = TBL + " );";
            db.execSQL(TBL);

        }
        // A separate if rather than an else, so a database at version 3 enters only here while
        // versions 1 and 2 reach it after their branch above.
        if (oldVersion <= 3 && newVersion >= 4){

            TBL = "";
            TBL = TBL + "CREATE TABLE [TBL_SendDialogWhitelist] (";
            TBL = TBL + "[no] INTEGER PRIMARY KEY AUTOINCREMENT,";
            TBL = TBL + "[PhoneNumber] TEXT,";
            TBL = TBL + "[DisplayText] TEXT,";
            TBL = TBL + "[UpdateDate] INTEGER,";
            TBL = TBL + "[FillerTxt1] TEXT,";
            TBL = TBL + "[FillerTxt2] TEXT,";
            TBL = TBL + "[FillerTxt3] TEXT,";
            TBL = TBL + "[FillerTxt4] TEXT,";
            TBL = TBL + "[FillerTxt5] TEXT,";
            TBL = TBL + "[FillerInt1] INTEGER,";
            TBL = TBL + "[FillerInt2] INTEGER,";
            TBL = TBL + "[FillerInt3] INTEGER,";
            TBL = TBL + "[FillerInt4] INTEGER,";
            TBL = TBL + "[FillerInt5] INTEGER";
            TBL = TBL + " );";
            db.execSQL(TBL);

        }

    }
}
