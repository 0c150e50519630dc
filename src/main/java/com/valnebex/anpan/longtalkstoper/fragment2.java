/*
 * Shows the stored call history either as one row per call or as one row per dialled number with
 * its call count, and offers buttons to filter it, graph it, set the row limit, delete it, share
 * it as CSV and close the screen. onCreateView reads SharedPreferences, fills history_list through
 * createDataSQL(1) or NonUseHistroyLog, and then binds that same list to the ListView through a
 * SimpleAdapter. Later refreshes clear and refill the list in place and call invalidateViews, so
 * the adapter keeps seeing the current rows. The preference "nowDisplayhistory" records which view
 * was built last, and the toggle button reads it. createDataSQL also totals SumTailTime for the
 * filter status text, and in mode 2 it builds OutPutHistryCSV, which Hisotry_shareMakeCSV writes
 * to a file before the share intent attaches that file.
 */
package com.valnebex.anpan.longtalkstoper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.valnebex.anpan.longtalkstoper.incall.CallManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Fragment that owns the history list, its status texts and every button handler on the history
 * screen.
 */
public class fragment2 extends Fragment {
    /**
     * Passed to FileProvider.getUriForFile on Android 7.0 and later, so it must equal the
     * authority of a FileProvider that the app declares.
     */
    private static final String CONTENT_PROVIDER_AUTHORITY = "com.valnebex.anpan.longtalkstoper.fileprovider";

    private ListView listView;
    private DatabaseHelper mDBHelper;
    /**
     * Backing data for the adapter. Each row map uses the keys listed in the adapter constructor.
     * The adapter keeps this exact instance, so the code clears and refills it and never assigns a
     * new list.
     */
    ArrayList<Map<String, Object>> history_list = new ArrayList<>();
    SimpleAdapter adapter;
    private TextView txtFilterComment;
    private TextView txtSumTailTime;

    private Resources resFragment2;//res取得用

    //サブ画面の起動要求コード
    private static final int REQUEST_CODE_Filter= 1;
    /**
     * onActivityResult only handles REQUEST_CODE_Filter, so any result coming back from the graph
     * screen is ignored.
     */
    private static final int REQUEST_CODE_Graph= 2;

    //履歴CSVファイル出力用
    private String private_fileName = "LongTalkStopperHistory.csv";
    /**
     * Filled only by createDataSQL(2). It is then written to the share file and also sent as the
     * mail body text.
     */
    private String OutPutHistryCSV = "";

    /**
     * Total of completed call durations in milliseconds, each truncated to whole seconds. It is
     * reset at the start of every query, so it always reflects the latest createDataSQL or
     * createDataSQLSum run.
     */
    private Long SumTailTime=0L;//過ぎちゃった時間のトータル

    //--------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState){
        // MobileAds starts initialising here, before any view exists. The completion callback does
        // nothing, so no code waits for it.
        super.onCreate(savedInstanceState);

        //---------------------------------
        //admob 初期化
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }

    /**
     * Builds the screen and wires every button. The history list must be filled before the status
     * texts are computed, because the row count in those texts is read from history_list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        @SuppressLint("CutPasteId") final View view = inflater.inflate(R.layout.fragment2,container,false);
        // Captured by the click listeners below, so they read the preference values that exist at
        // click time, not at creation.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        resFragment2 = getResources();

        //Androidの言語設定を取得
        Locale locale = Locale.getDefault();

        //--------------------------------------------------
        //-------広告の制御
        sp.getBoolean("adDispVipUser",false);
        // The ad container is hidden when the VIP flag is set, and also by the next check when
        // fewer than 31 minutes have passed since the stored reward time. A reward time in the
        // future makes getAdintervalMinute return Long.MAX_VALUE, so ads stay visible in that
        // case.
        if (sp.getBoolean("adDispVipUser",false)) {
            RelativeLayout ll = view.findViewById(R.id.adLinerLayoutFragment2);
            ll.setVisibility(View.GONE);
        }

        //リワード取得から30分以内は広告を表示しない
        if (getAdintervalMinute() <= 30) {
            RelativeLayout ll = view.findViewById(R.id.adLinerLayoutFragment2);
            ll.setVisibility(View.GONE);
        }

        //----------------------
        //履歴ログの表示可否の判定と表示制御
        listView = view.findViewById(R.id.listView);
        // History display is off unless this preference was set true. When it is off, the list
        // holds a single placeholder row with a message.
        if (sp.getBoolean("prefEnabldedHistoryLog",false)) {
            //---------------------
            //履歴ログ表示可
            createDataSQL(1);

        }
        else {
            //---------------------
            //履歴ログ将基本表示不可
            NonUseHistroyLog();
        }

        // SimpleAdapter pairs keys and view ids by position. Only the first four keys reach the
        // row layout, and UniqueID is carried in each row map without a target view.
        adapter = new SimpleAdapter(getActivity().getApplicationContext(),
                history_list,
                R.layout.item,
                new String[]{"historytxtRecortNumber","history_dialNumber","history_StartTime","history_RanTime","UniqueID"},
                new int[]{R.id.history_txtFreeNumber,R.id.history_dialNumber,R.id.history_StartTime,R.id.history_RanTime}
        );

        //フィルターの設定状況
        txtFilterComment = view.findViewById(R.id.txtFilterComment);
        // The count is taken from the list built above. When history is disabled it reads 1,
        // because the placeholder row is counted.
        String FilterStateString = "件数:"+String.valueOf(history_list.size())+"\n";
        txtSumTailTime = view.findViewById(R.id.txtSumTailTime);
        // The duration total is shown only while the filter flag is on. Otherwise its view is
        // removed from the layout.
        if (sp.getBoolean("prefilter_StatusFLG",false)){
            FilterStateString = FilterStateString + resFragment2.getString(R.string.fragment2_str_FilterEnabled);
            //合計時間を表示
            Long minutes = (SumTailTime/1000/60);
            Long seconds = (SumTailTime/1000%60);
            txtSumTailTime.setText(resFragment2.getString(R.string.fragment2_str_Total)+ String.format("%1$02d", minutes) + ":" +
                    String.format("%1$02d", seconds));
            txtSumTailTime.setVisibility(View.VISIBLE);
        }else{
            FilterStateString = FilterStateString + resFragment2.getString(R.string.fragment2_str_FilterDisabled);
            //合計時間無効の場合合計時間を表示しない
            txtSumTailTime.setVisibility(View.GONE);
        }
        txtFilterComment.setText(FilterStateString);

        listView.setAdapter(adapter);

        //-----------------------------------------------
        //フィルターボタン
        Button btn = view.findViewById(R.id.Fragment2_btn_hisotry_Filter);
        // Opens the filter screen for a result. Only RESULT_OK makes onActivityResult rebuild the
        // list, so cancelling leaves the current rows. The phone-number extra is a fixed string.
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                //----------
                //ダイアログ起動
                Intent intent = new Intent(getActivity().getApplicationContext(), FilterDialogActivity.class);
                // 起動フラグを設定
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // プロセス間のデータ連携のため Stringで送信する
                intent.putExtra("prmPhonenum", "prefCallPhoneNumberTest String");

                // サブ画面の起動
                startActivityForResult(intent, REQUEST_CODE_Filter);
            }
        });

        //-----------------------------------------------
        //履歴ログ表示切替ボタン
        btn = view.findViewById(R.id.Fragment2_btn_hisotry_change);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                //リスト表示を消す
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                // A stored value of 1 (the default) means the per-call list is showing, so this
                // switches to per-number counts. Any other value switches back through
                // UpdateHistryListView, which stores 1 again. The summary path leaves the count
                // and total texts unchanged.
                if (sp.getInt("nowDisplayhistory",1)==1){
                    history_list.clear();

                    //表示切替時にDBから合計表示データを作る
                    createDataSQLSum();
                    listView.invalidateViews();
                }else{

                    UpdateHistryListView();
                }
            }
        });

        //-----------------------------------------------
        //統計表示グラフ
        btn = view.findViewById(R.id.Fragment2_btn_hisotry_Graph);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Requires at least one row. In disabled mode the placeholder row counts, so the
                // graph screen still opens.
                if(history_list.size()>=1) {

                    //----------
                    //ダイアログ起動
                    Intent intent = new Intent(getActivity().getApplicationContext(), GraphActivity.class);
                    // 起動フラグを設定
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // プロセス間のデータ連携のため Stringで送信する
                    intent.putExtra("prmPhonenum", "prefCallPhoneNumberTest String");

                    // サブ画面の起動
                    startActivityForResult(intent, REQUEST_CODE_Graph);
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), resFragment2.getString(R.string.fragment2_str_Nodate), Toast.LENGTH_LONG).show();
                }
            }
        });

        //-----------------------------------------------
        //履歴の件数設定ボタン
        btn = view.findViewById(R.id.Fragment2_btn_hisotry_count);
        // Asks for the maximum number of rows that createDataSQL loads. The new value is only
        // saved here, and the toast asks the user to restart instead of the list being rebuilt.
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LinearLayout input = new LinearLayout(getActivity());
                input.setOrientation(LinearLayout.VERTICAL);
                input.setGravity(Gravity.CENTER_HORIZONTAL);
                input.setPadding(100, 0, 100, 0);

                //EditTextを作成
                final EditText dialogEditText = new EditText(getActivity());
                // A plain number class with a 5-character length filter limits input to unsigned
                // digits, 0 to 99999, so Integer.parseInt below cannot overflow or meet a sign.
                dialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

                // 入力文字の最大桁数（5桁）を設定
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(5);
                dialogEditText.setFilters(filterArray);

                //EditTextの数値を右寄せ
                dialogEditText.setGravity(Gravity.RIGHT);

                // The default of 1000 matches the default that createDataSQL uses for its limit
                // clause.
                int intHistoryRecortNumber = sp.getInt("prefHistoryRecortNumber",1000);
                // The EditText sits inside a vertical LinearLayout with 100 px side padding, so it
                // does not stretch to the dialog edges.
                input.addView(dialogEditText);
                String InitValueStr = String.valueOf(intHistoryRecortNumber);

                //EditText の初期表示数値
                dialogEditText.setText(InitValueStr);
                //入力されたテキストを選択する
                dialogEditText.setSelection(dialogEditText.getText().length());


                //EditTextをダイアログに追加
                builder.setTitle(resFragment2.getString(R.string.fragment2_str_Numberofhistory));
                builder.setMessage(resFragment2.getString(R.string.fragment2_str_please99999));
                builder.setView(input);
                //◆ボタンを配置する
                builder.setPositiveButton(resFragment2.getString(R.string.fragment2_str_Setting), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){

                        // An empty field is skipped and the stored limit stays unchanged. A value
                        // of 0 is accepted and makes the list query return no rows.
                        if(dialogEditText.getText().toString().length()!=0) {
                            //----------------------------------------------------------------------
                            //Preferenceの履歴ログ設定値更新
                            //OK ボタンをタップしたときの処理を記述
                            SharedPreferences.Editor editor = sp.edit();

                            editor.putInt("prefHistoryRecortNumber",Integer.parseInt(dialogEditText.getText().toString()));
                            editor.commit();

                            Toast.makeText(getActivity().getApplicationContext(), resFragment2.getString(R.string.fragment2_str_PleaseRestert), Toast.LENGTH_LONG).show();
                        }
                    }

                });
                builder.setNegativeButton(resFragment2.getString(R.string.fragment2_str_Cancel), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // cancel ボタンをタップしたときの処理をここに記述
                    }
                });
                builder.show();
            }
        });

        //-----------------------------------------------
        //履歴削除
        Button Fragment2_btn_hisotry_delete=view.findViewById(R.id.Fragment2_btn_history_delete);
        // Asks for confirmation, then deletes every history row and rebuilds the list. The rebuild
        // uses list mode even if the summary was showing.
        Fragment2_btn_hisotry_delete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(resFragment2.getString(R.string.fragment2_str_HistoryDalete));
                builder.setMessage(resFragment2.getString(R.string.fragment2_str_HistoryDaleteMessage));
                //◆ボタンを配置する
                builder.setPositiveButton(resFragment2.getString(R.string.fragment2_str_HistoryDaleteAll), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        //全削除
                        DeleteTBL_TalkHistoryFragment2(true);
                        UpdateHistryListView();
                    }

                });
                builder.setNegativeButton(resFragment2.getString(R.string.fragment2_str_Cancel), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // cancel ボタンをタップしたときの処理をここに記述
                    }
                });
                builder.show();

            }
        });

        //-----------------------------------------------
        //選択削除
        Button Fragment2_btn_history_SelectDeletehistory=view.findViewById(R.id.Fragment2_btn_history_SelectDelete);
        Fragment2_btn_history_SelectDeletehistory.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Started without a request code, so returning from the selection screen does not
                // refresh this list.
                Intent intent = new Intent(getActivity().getApplicationContext(), HistorySelectionDelete.class);
                startActivity(intent);
            }
        });

        final Button shareBtn = view.findViewById(R.id.Fragment2_btn_hisotry_share);
        shareBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // The notice appears only until OK is tapped once, because the flag is stored in
                // that button's handler. show() does not block, so the CSV is written and the send
                // intent started right away while the notice is showing.
                if (!sp.getBoolean("firstbootShare",false)) {

                    getResources();
                    TextView message = new TextView(getActivity());
                    message.setText(resFragment2.getString(R.string.Fragment2_firstBoot_WanShare_Message));
                    message.setPadding(20, 10, 20, 10);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(resFragment2.getString(R.string.Fragment2_firstBoot_WanShare_Title));
                    builder.setView(message);
                    builder.setIcon(android.R.drawable.stat_sys_warning);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("firstbootShare", true);
                            editor.commit();
                        }
                    });
                    builder.create();
                    builder.show();
                }
                //ファイル作成
                Hisotry_shareMakeCSV();

                // 端末のAndroidバージョンが「Android 7.0 (Nougat) 結以上」か否か
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                    // 指定したディレクトリ以下にあるディレクトリを含めたパスを取得
                    File sampleDir = getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                    // 出力ファイルのパスを作成
                    File file = new File(sampleDir, private_fileName);

                    // メール起動
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
                    intent.putExtra(Intent.EXTRA_SUBJECT, resFragment2.getString(R.string.fragment2_str_EXTRA_SUBJECT));
                    // The CSV text is sent both as the body and, through EXTRA_STREAM, as the
                    // attached file written by Hisotry_shareMakeCSV.
                    intent.putExtra(Intent.EXTRA_TEXT, OutPutHistryCSV);
                    intent.setType("text/plain");

                    //ファイル添付
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    startActivity(intent);


                } else {
                    // 指定したディレクトリ以下にあるディレクトリを含めたパスを取得
                    File sampleDir = getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                    // 出力ファイルのパスを作成
                    File file = new File(sampleDir, private_fileName);

                    Log.v("message", "target file: " + file.getAbsolutePath());


                    // メール起動
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
                    intent.putExtra(Intent.EXTRA_SUBJECT, resFragment2.getString(R.string.fragment2_str_EXTRA_SUBJECT));
                    intent.putExtra(Intent.EXTRA_TEXT, OutPutHistryCSV);
                    intent.setType("text/plain");

                    //ファイル添付
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), CONTENT_PROVIDER_AUTHORITY, file));

                    startActivity(intent);
                }

            }
        });

        //閉じるボタンをタップ
        Button closeButton=view.findViewById(R.id.Fragment2_button_close);
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                // While CallManager reports a current call, only the activity is finished. With no
                // call, Android 11 and later also just finish, while earlier versions end the
                // whole process.
                if(CallManager.INSTANCE.retCurrentCall() != null){
                    getActivity().finish();
                    //アニメーションなし
                    getActivity().overridePendingTransition(0,0);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        getActivity().finish();
                        //アニメーションなし
                        getActivity().overridePendingTransition(0,0);

                    } else {
                        //Android 10以前
                        //プロセス削除する
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }
        });

        return view;
    }

    // 作成途中のアクティビティからの戻り値を受け取る場合は onActivityResult() を実装
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The request code tells which sub screen returned. Only the filter screen triggers a
        // refresh.
        switch(requestCode){

            case REQUEST_CODE_Filter:
                if(resultCode == Activity.RESULT_OK ){
                    //--- 履歴リスト表示更新
                    UpdateHistryListView();

                }
                break;
        }
    }

    //-------------------------------
    //履歴表示モード1:リスト、2:合計
    //mode=1 リスト表示用作成
    //mode=2 共有ボタン用CSV作成
    //-------------------------------
    public void createDataSQL(int mode){
        // Mode 1 rebuilds history_list for the screen, and mode 2 rebuilds OutPutHistryCSV for
        // sharing. Both modes recompute SumTailTime from the same query, so a share also refreshes
        // the total that the status text later reads.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        // Only the list (mode 1) sets the toggle state that the history-change button reads, so
        // building the CSV for sharing keeps the summary view's state.
        if (mode == 1) {
            editor.putInt("nowDisplayhistory",1);
        }
        editor.commit();

        mDBHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());


        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        longtalk_common common = new longtalk_common();
        // The loop reads columns by index: 0 no, 1 StartTime, 2 DialNumber, 3 OverRanTime, 4
        // FreeNumberFLG, 5 EndTime, so this select order must not change. The WHERE text from
        // longtalk_common is joined directly before "order by", so it must be empty or end in
        // whitespace. Rows come newest first and are capped by prefHistoryRecortNumber.
        String SqlStr = "Select no,StartTime,DialNumber,OverRanTime,FreeNumberFLG,EndTime from TBL_TalkHistory "+
                common.makeHistrySqlWhere(getActivity().getApplicationContext()) +"order by StartTime desc limit "+String.valueOf(sp.getInt("prefHistoryRecortNumber",1000));

        // For any mode other than 1 or 2, neither output is reset, and the loop below only updates
        // SumTailTime.
        if (mode==1) {
            //初期化
            history_list.clear();
        } else if(mode==2){
            //CSVヘッダーの作成
            OutPutHistryCSV = "Phone number,Start date and time,Monitoring time,Over,Free\n";
        }


        try{
            SQLiteCursor cursor=(SQLiteCursor)db.rawQuery(SqlStr, null);

            // With zero rows getCount() is 0, so the loop body never runs, and the list or CSV
            // keeps only what was reset above.
            cursor.moveToFirst();

            SumTailTime=0L;
            for (int i = 0; i < cursor.getCount(); i++) {// 件数分ループさせます。

                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                //シェアドプリファレンスを求める
                sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

                Long StartTimePLus100000 = cursor.getLong(1);

                // The fixed 100000 ms offset is applied only to the displayed and exported start
                // time. The duration below uses the unshifted value from column 1.
                StartTimePLus100000 = StartTimePLus100000 + 100000;


                //通話時間を求める
                String hanasiteJikanString="";

                //ENDTIMEの有無から分岐
                if (cursor.getLong(5) <= 0){
                    // A missing EndTime (0 or less) shows "NonRecord" and adds nothing to
                    // SumTailTime.
                    hanasiteJikanString = "NonRecord";
                }else{
                    // Duration is EndTime minus StartTime in milliseconds. For example, 125400 ms
                    // is 125 whole seconds, so 125000 is added to the total and "02:05" is shown.
                    long diffDate = cursor.getLong(5) - cursor.getLong(1);
                    Log.v("message", resFragment2.getString(R.string.fragment2_str_milisec) + String.valueOf(diffDate));

                    //秒未満を切り捨てて合計に加算する
                    SumTailTime = SumTailTime + ( (long)Math.floor( (diffDate / 1000) ) * 1000) ;

                    Long minutes = (diffDate/1000/60);
                    Long seconds = (diffDate/1000%60);

                    hanasiteJikanString =  (String.format("%1$02d", minutes) + ":" + String.format("%1$02d", seconds) );
                }

                //超過表示ありの場合
                if (sp.getBoolean("prefHistoryOvertimeShow",false)){

                    // With the preference on, a row whose OverRanTime exceeds 1000 gets a marker
                    // before its time, for example "【超過】03:10". Only a locale exactly equal to
                    // ja_JP gets the Japanese marker; every other locale gets "【Over】".
                    if (cursor.getLong(3) > 1000) {

                        Locale locale = Locale.getDefault();
                        if (Locale.JAPAN.equals(locale)) {
                            hanasiteJikanString = "【超過】" + hanasiteJikanString;
                        }else{
                            hanasiteJikanString = "【Over】" + hanasiteJikanString;
                        }

                    }
                }

                if (mode==1){


                    //リスト表示
                    Map<String, Object> listItem = new HashMap<>();

                    // FreeNumberFLG 1 puts the FREE label in the first text column. Any other
                    // value leaves that column blank.
                    if (cursor.getInt(4) == 1) {
                        listItem.put("historytxtRecortNumber", "【FREE】");
                    } else {
                        listItem.put("historytxtRecortNumber", "");
                    }

                    //区域消す
                    String PrefixErase = cursor.getString(2);
                    // An empty stored prefix means the number is shown as stored.
                    if (sp.getString("removePrefixNumber","").equals("")) {

                    } else {
                        // The stored prefix is matched literally and anchored at the start. Prefix
                        // removal happens only for the list; the CSV and the summary keep the full
                        // number.
                        PrefixErase = PrefixErase.replaceAll("^"+Pattern.quote(sp.getString("removePrefixNumber","")), "");
                    }
                    // Formatting runs after prefix removal, so it works on the shortened number.
                    listItem.put("history_dialNumber", getFormattedPhoneNumber( PrefixErase ));
                    listItem.put("history_StartTime",format.format(new Date(StartTimePLus100000)));
                    listItem.put("history_RanTime", hanasiteJikanString);
                    // The row id travels as a string, so code reading the row map can identify the
                    // database row.
                    listItem.put("UniqueID", cursor.getString(0));
                    history_list.add(listItem);

                } else if (mode==2){
                    //CSVファイル作成
                    OutPutHistryCSV = OutPutHistryCSV + getFormattedPhoneNumber(cursor.getString(2)) + ",";
                    // Each CSV row has five fields: formatted number, shifted start time, duration
                    // text, Over or empty, FREE or empty. An example is "03-1234-5678,2024/01/05
                    // 10:00:00,02:05,Over,FREE".
                    OutPutHistryCSV = OutPutHistryCSV +  format.format(new Date(StartTimePLus100000)) + ",";

                    // When either locale's marker is found, it is stripped from the time field and
                    // Over goes into its own column; otherwise the Over column is left empty.
                    int IndexofByte = hanasiteJikanString.indexOf("超過");
                    if ( IndexofByte >=0 || hanasiteJikanString.startsWith("【Over】")) {
                        hanasiteJikanString = hanasiteJikanString.replaceAll("【超過】|【Over】", "");
                        OutPutHistryCSV = OutPutHistryCSV + hanasiteJikanString + "," +"Over"+ ",";

                    }else{
                        OutPutHistryCSV = OutPutHistryCSV + hanasiteJikanString  + "," + ",";

                    }

                    if (cursor.getInt(4) == 1) {
                        OutPutHistryCSV = OutPutHistryCSV + "FREE";
                    } else {
                        OutPutHistryCSV = "" + OutPutHistryCSV;
                    }


                    // Every row, including the last one, ends with a newline.
                    OutPutHistryCSV = OutPutHistryCSV + "\n";
                }
                //カーソルをひとつすすめる
                cursor.moveToNext();

            }

            cursor.close();
        }catch(SQLException e){
            // A query failure is only logged. Rows already added stay in the list or CSV, and
            // SumTailTime keeps its partial total.
            Log.e("ERROR", e.toString());
        }
    }

    //-------------------------------
    //履歴表示モード1:リスト、2:合計(ここでは合計)
    //-------------------------------
    public void createDataSQLSum(){
        // Stores 2 so the next toggle click returns to the per-call list.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("nowDisplayhistory",2);
        editor.commit();

        mDBHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());


        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        //取り出した合計電話番号を取り出す
        longtalk_common common = new longtalk_common();
        // Uses the same filter WHERE text but has no limit clause, so prefHistoryRecortNumber does
        // not apply here. GROUP BY compares the raw stored DialNumber, so two stored spellings of
        // one number appear as separate rows even if they format alike.
        String SqlStr = "Select DialNumber,count(*) as callcnt from TBL_TalkHistory "+
                common.makeHistrySqlWhere(getActivity().getApplicationContext()) +
                "Group by DialNumber ORDER BY callcnt DESC";
        history_list.clear();
        try{

            SQLiteCursor cursor=(SQLiteCursor)db.rawQuery(SqlStr, null);

            cursor.moveToFirst();

            // No durations are summed in this view, so the total becomes 0 for any later reader.
            SumTailTime=0L;
            for (int i = 0; i < cursor.getCount(); i++) {

                Map<String, Object> listItem = new HashMap<>();
                listItem.put("historytxtRecortNumber", "");

                listItem.put("history_dialNumber", getFormattedPhoneNumber(cursor.getString(0)));
                listItem.put("history_StartTime", "");
                // The call count goes in the duration column, followed by the localized count
                // suffix. Start time and UniqueID are left empty.
                listItem.put("history_RanTime", String.valueOf(cursor.getLong(1)) + resFragment2.getString(R.string.fragment2_str_Countkaisu));
                listItem.put("UniqueID", "");
                history_list.add(listItem);

                //カーソルをひとつすすめる
                cursor.moveToNext();

            }

            cursor.close();
        }catch(SQLException e){
            Log.e("ERROR", e.toString());
        }
    }

    //--------------------------------------------------
    //履歴ログ将表示なしの場合の表示データー作成
    public void NonUseHistroyLog(){
        // Replaces every row with one message row. Its other keys are empty strings, so the row
        // layout shows only the message.
        Map<String, Object> listItem = new HashMap<>();
        history_list.clear();
        listItem.put("historytxtRecortNumber", "");
        listItem.put("history_dialNumber", resFragment2.getString(R.string.fragment2_str_WardingDisabled));
        listItem.put("history_StartTime", "");
        listItem.put("history_RanTime", "");
        listItem.put("UniqueID", "");
        history_list.add(listItem);
    }

    //--------------------------------------------------
    private String getFormattedPhoneNumber(String phoneNumber){
        // Parses with Japan as the default region and returns the NATIONAL format, so
        // "+81312345678" becomes "03-1234-5678". If parsing fails, the input is returned
        // unchanged.
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String formattedPhoneNumber = phoneNumber;
        try {
            //-----------------------
            //ここで変換を行う
            formattedPhoneNumber = phoneNumberUtil.format(phoneNumberUtil.parse(phoneNumber, "JP"), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            Log.e("app tag", "電話番号をフォーマットできませんでした", e);
        }
        return formattedPhoneNumber;
    }

    //通話履歴テーブルの全削除
    private void DeleteTBL_TalkHistoryFragment2(boolean boolToastEnabled){

        // Removes all rows of TBL_TalkHistory. The toast flag lets callers choose whether to
        // report success.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        mDBHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());


        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // With no WHERE clause, every history row is deleted. The caller refreshes the list on
        // screen.
        String SqlStr = "delete from TBL_TalkHistory ";
        try{
            db.execSQL(SqlStr);
            // The success toast appears only when execSQL did not throw. A failure is only logged.
            if (boolToastEnabled) {
                Toast.makeText(getActivity().getApplicationContext(), resFragment2.getString(R.string.fragment2_str_DaleteComplate), Toast.LENGTH_LONG).show();
            }
        }catch(SQLException e){
            Log.e("ERROR", e.toString());
        }

        db.close();

    }
    /**
     * createDataSQL(2) must run first, because the file is written from OutPutHistryCSV. The file
     * in the app's external Documents directory is overwritten on every share. Write errors are
     * only printed, and the share button goes on to attach whatever file exists at that path.
     */
    private void Hisotry_shareMakeCSV(){
        try {

            //出力ファイル作成
            createDataSQL(2);

            File sampleDir = getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            File file = new File(sampleDir, private_fileName);

            //出力
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so the
            // Japanese markers are written as UTF-8.
            fos.write(OutPutHistryCSV.getBytes());
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    /**
     * Always rebuilds in list mode, which also stores nowDisplayhistory as 1, then redraws the
     * rows and recomputes the status texts from the new list size and SumTailTime.
     */
    private void UpdateHistryListView(){
        history_list.clear();
        createDataSQL(1);
        listView.invalidateViews();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        String FilterStateString = resFragment2.getString(R.string.fragment2_str_Count)+String.valueOf(history_list.size())+"\n";
        if (sp.getBoolean("prefilter_StatusFLG",false)) {
            FilterStateString = FilterStateString + resFragment2.getString(R.string.fragment2_str_FilterEnabled);

            Long minutes = (SumTailTime/1000/60);
            Long seconds = (SumTailTime/1000%60);
            // Uses the same minute and second split as onCreateView. For example, 61000 ms shows
            // "計:01:01".
            txtSumTailTime.setText("計:" + String.format("%1$02d", minutes) + ":" +String.format("%1$02d", seconds));
            txtSumTailTime.setVisibility(View.VISIBLE);

        }else {
            FilterStateString=FilterStateString + resFragment2.getString(R.string.fragment2_str_FilterDisabled);
            txtSumTailTime.setVisibility(View.GONE);
        }
        txtFilterComment.setText(FilterStateString);
    }

    //リワード取得日からの経過日数を取得
    private int getAdintervalDay(){

        // Counts whole days from the stored reward date to today. Neither calendar sets the hour,
        // so both keep the current hour, and with minutes and seconds zeroed the difference is a
        // whole number of days. Month uses Calendar's 0-based numbering, and the defaults give 1
        // January 2000.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //今の日付を求める
        Calendar calNowDay = Calendar.getInstance();
        calNowDay.set(Calendar.MINUTE,0);//0分固定
        calNowDay.set(Calendar.SECOND,0);
        calNowDay.set(Calendar.MILLISECOND,0);


        //リワード取得日のセット
        Calendar calAdDay = Calendar.getInstance();
        calAdDay.set(Calendar.YEAR, sp.getInt("rewordYear", 2000));
        calAdDay.set(Calendar.MONTH, sp.getInt("rewordMonth", 0));
        calAdDay.set(Calendar.DAY_OF_MONTH, sp.getInt("rewordDate", 1));
        calAdDay.set(Calendar.MINUTE,0);//0分固定
        calAdDay.set(Calendar.SECOND,0);
        calAdDay.set(Calendar.MILLISECOND,0);

        //ミリ秒取り出し
        int intDayDiff = (int) ((calNowDay.getTimeInMillis() - calAdDay.getTimeInMillis()) / (24 * 60 * 60 * 1000));

        if (intDayDiff <0){
            intDayDiff = Integer.MAX_VALUE;
        }
        return intDayDiff;

    }

    //リワード取得日時からの経過分数を取得
    private long getAdintervalMinute(){

        // Counts whole minutes from the stored reward date and time to now. Seconds and
        // milliseconds are zeroed on both sides. For example, with a reward at 10:00 and the time
        // now 10:29:45, the result is 29, so ads stay hidden; at 10:31 the result is 31.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());


        //今の日付を求める
        Calendar calNowDay = Calendar.getInstance();
        calNowDay.set(Calendar.SECOND,0);//今の秒数は0秒にする
        calNowDay.set(Calendar.MILLISECOND,0);


        //リワード取得日時のセット
        Calendar calAdDay = Calendar.getInstance();
        calAdDay.set(Calendar.YEAR, sp.getInt("rewordYear", 2000));
        calAdDay.set(Calendar.MONTH, sp.getInt("rewordMonth", 0));
        calAdDay.set(Calendar.DAY_OF_MONTH, sp.getInt("rewordDate", 1));
        calAdDay.set(Calendar.HOUR_OF_DAY,sp.getInt("rewordHour", 0));//24時間表記
        calAdDay.set(Calendar.MINUTE,sp.getInt("rewordMinute", 0));
        calAdDay.set(Calendar.SECOND,0);
        calAdDay.set(Calendar.MILLISECOND,0);



        //ミリ秒取り出し
        Long longDayDiff = (calNowDay.getTimeInMillis() - calAdDay.getTimeInMillis()) / ((long)  60 * 1000);

        // A reward time later than now would give a negative count. It becomes Long.MAX_VALUE, so
        // the 30-minute ad check treats it as long past.
        if (longDayDiff <0){
            longDayDiff = Long.MAX_VALUE;
        }
        return longDayDiff;

    }

}
