/*
 * Entry screen: it routes tel: launches to a dialer or to CallActivitySendDialer, moves old string
 * timer settings to int keys once, sends first-run users to device-specific guide screens, and
 * hosts a four-tab pager. onCreate picks one of three permission-request methods by API level.
 * Their answer comes back through onRequestPermissionsResult, which chains the overlay,
 * auto-revoke and battery-optimisation prompts and the first-boot message. Every step shares state
 * with other screens only through keys in the default SharedPreferences, such as prefResetCallFlg,
 * StartBoot, BefActivity and firstbootWan.
 */
package com.valnebex.anpan.longtalkstoper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

import net.nend.android.NendAdInterstitial;

public class MainActivity extends FragmentActivity {

    private DatabaseHelper mDBHelper;
    Resources res;
    CustomPagerAdapter mCustomPagerAdapter;
    private ViewPager mViewPager;
    TelephonyManager tm;

    /**
     * Holds the result of longtalk_common.GetCarrierSBSetting, read once in onCreate. It selects
     * the first-run routing, exempts the HW guide from the review check and blocks the first-boot
     * message.
     */
    boolean SBSetting_Flg=false;
    /**
     * True when Build.MANUFACTURER contains the name matched in onCreate. It is only consulted
     * when SBSetting_Flg is false.
     */
    boolean HWSetting_Flg=false;
    /** Set when this launch asks for permissions; the review request waits for a launch that asks for none. */
    boolean permissionRequested=false;
    int REQUEST_SYSTEM_OVERLAY = 1;
    /**
     * Each request code marks one permission-array layout: 999 has six entries, 910 has seven and
     * 911 has nine. onRequestPermissionsResult relies on the code to know how many grantResults
     * entries to index.
     */
    int RESPOSE_PERMISSION = 999;
    int RESPOSE_PERMISSION_PQ = 910;
    int RESPOSE_PERMISSION_TIRAMISU = 911;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent pInt = getIntent();
        Boolean BtnReset;

        res=getResources();

        // Reset on every creation. nendClose is set true by the interstitial close listener
        // further down, so it only reflects a close that happened after this point.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ee= sharedPrefs.edit();
        ee.putBoolean("nendClose",false);
        ee.putBoolean("prefilter_StatusFLG",false);
        ee.commit();


        //アラーム停止ボタンの参照
        BtnReset=getIntent().getBooleanExtra("KickReset",false);

        //アラーム停止ボタン
        if (BtnReset){
            // The KickReset extra only records prefResetCallFlg for another component to read.
            // finish() does not stop onCreate, so the code below still runs; the isFinishing()
            // check keeps the review request from opening.
            SharedPreferences.Editor e2=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            e2.putBoolean("prefResetCallFlg", true);
            e2.commit();
            Toast.makeText(this,"リセットを受け付けました",Toast.LENGTH_LONG).show();
            finish();
        }

        //電話アプリから起動された場合にタイマーカウントアプリの発信途中に進む
        if (pInt!=null &&pInt.getAction()!=null&&pInt.getScheme()!=null&&pInt.getData()!=null) {

            // Reached only when the launching intent has an action, a scheme and data, and the
            // scheme is tel. Both branches hand the number on and finish.
            if (pInt.getScheme().equals("tel")){
                longtalk_common lc = new longtalk_common();

                //発着信設定の参照
                Boolean prefCall_Out = lc.GetCarrierAmazonSetting(getApplicationContext());
                // When GetCarrierAmazonSetting is not true, the number is passed to the dialer as
                // an ACTION_DIAL. When it is true, CallActivitySendDialer receives it instead.
                if (prefCall_Out!=true){
                    try {
                        Intent btnCall = new Intent(Intent.ACTION_DIAL);
                        btnCall.setData(pInt.getData());
                        // An explicit component; if it cannot be started, startActivity throws and
                        // the catch shows a toast asking the user to choose another app.
                        btnCall.setClassName("com.android.dialer", "com.android.dialer.DialtactsActivity");//com.android.dialer.DialtactsActivityは電話アプリになるはず
                        startActivity(btnCall);
                    }
                    catch (Exception ex){
                        Toast.makeText(this,"発信時は通話時間タイマー以外のアプリを選択ください。",Toast.LENGTH_LONG).show();
                    }
                    finish();
                }
                else if (prefCall_Out==true) {
                    if (pInt.getScheme().equals("tel")){
                        Intent btnCall = new Intent(getApplicationContext(),CallActivitySendDialer.class);
                        // The whole URI string is passed, scheme included, for example "tel:123".
                        btnCall.putExtra("getPhoneNumber",pInt.getData().toString());
                        startActivity(btnCall);
                        finish();
                    }
                }
            }
        }
        //起動時の事前処理
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //終了設定時間の移行
        if (!sp.getBoolean("oldPrefClear",false)){
            // One-time migration of the old string values into int keys. A stored "300" becomes
            // prefAlertSec1 = 300, while an unparsable "abc" falls back to 240 (or 270 for
            // prefFinCallSec1).
            int prefAlertSec = 240;
            try {
                prefAlertSec = Integer.parseInt(sp.getString("prefAlertSec", "240"));
            } catch (NumberFormatException ignored){

            }
            ee.putInt("prefAlertSec1", prefAlertSec);
            int prefFinCallSec = 270;
            try {
                prefFinCallSec = Integer.parseInt(sp.getString("prefFinCallSec", "270"));
            } catch (NumberFormatException ignored){

            }
            ee.putInt("prefFinCallSec1", prefFinCallSec);
            ee.commit();
            // The flag is written after the ints, so the migration runs again on a later launch
            // until the flag is stored.
            ee.putBoolean("oldPrefClear",true);
            ee.commit();
        }

        // *** ソフトバンク製端末の場合は邪魔アプリの気配を探る ***
        longtalk_common lc = new longtalk_common();
        SBSetting_Flg=lc.GetCarrierSBSetting(getApplicationContext());
        String maka=Build.MANUFACTURER;
        // Upper-casing makes the match case-insensitive, and indexOf accepts the name anywhere in
        // the manufacturer string.
        if (maka.toUpperCase() .toUpperCase().indexOf("HUAWEI") >= 0) {
            HWSetting_Flg=true;
        }

        // *** タブ実装のために使用 ***
        mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), this);
        ViewPager pager = findViewById(R.id.viewPager);
        pager.setAdapter(mCustomPagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        //端末別の初回設定画面
        if (SBSetting_Flg) {
            // firstSBboot defaults to true, so the SB first-run screen opens until something else
            // clears it. After that, BefActivity reopens whichever follow-up screen it names. Each
            // of the three routes finishes MainActivity.
            if (sp.getBoolean("firstSBboot",true)) {
                //SoftBank端末制約・初回設定
                Intent intent1 = new Intent(getApplicationContext(), SBFirstBootActivity.class);
                intent1.putExtra("TransitionSource", this.getComponentName().getClassName());
                this.startActivity(intent1);
                finish();
            } else if (sp.getString("BefActivity", "").equals("SBFirstBootSubscriberActivity")) {
                Intent intent1 = new Intent(getApplicationContext(), SBFirstBootSubscriberActivity.class);
                intent1.putExtra("TransitionSource", this.getComponentName().getClassName());
                this.startActivity(intent1);
                finish();
            } else if (sp.getString("BefActivity", "").equals("SBFirstBootNonSubscriberActivity")) {
                Intent intent1 = new Intent(getApplicationContext(), SBFirstBootNonSubscriberActivity.class);
                intent1.putExtra("TransitionSource", this.getComponentName().getClassName());
                this.startActivity(intent1);
                finish();
            }
        }else if (HWSetting_Flg){
            // Unlike the SB routes, this does not finish: the guide opens above MainActivity. The
            // review check skips this launch while firstHWboot is still true.
            if (sp.getBoolean("firstHWboot",true)) {
                Intent intent1 = new Intent(getApplicationContext(), HuaweiFirstBootActivity.class);
                this.startActivity(intent1);
            }
        }

        // *** 実行時権限の要求 ***
        if (Build.VERSION.SDK_INT >= 23) {
            // Requests nine permissions on API 33+, seven on 28–32 and six on 23–27. Below 23
            // nothing is requested and permissionRequested stays false.
            if (Build.VERSION.SDK_INT >= 33) {
                requestUserPermissionTIRAMISU();
            }
            else if (Build.VERSION.SDK_INT >= 28) {
                requestUserPermissionPQ();
            }
            else{
                requestUserPermission();
            }
        }
        // A plain launch (no tel: link, KickReset or first-run guide) that asks for no permissions
        // shows the review request once: the screen sets prefReViewNothanks however it is left.
        if (!isFinishing() && !permissionRequested && !sp.getBoolean("prefReViewNothanks", false)
                && (SBSetting_Flg || !HWSetting_Flg || !sp.getBoolean("firstHWboot", true))) {
            startActivity(new Intent(getApplicationContext(), ReviewRequestDialogActivity.class));
        }
        sp.getBoolean("adDispVipUser", false);

    }

    @Override
    protected void onStart() {
        // StartBoot is set elsewhere. Here it produces a toast and sends the whole task to the
        // background.
        super.onStart();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //起動ボタンが押された状態の場合の処理
        if (pref.getBoolean("StartBoot", false)){
            Toast.makeText(this,"通話時間タイマー起動しました",Toast.LENGTH_LONG).show();
            SharedPreferences.Editor edit = pref.edit();
            // Cleared before moving to the back, so the next onStart shows the normal screen
            // instead of hiding again.
            edit.putBoolean("StartBoot", false);
            edit.commit();
            moveTaskToBack(true);
        }
    }

    /**
     * Called from onCreate only on API 23–27. If any checked permission is denied, the full array
     * is requested, including ones already granted, and the answer arrives with code 999.
     */
    public void requestUserPermission() {
        // (1) 拒否状態の確認
        //連絡先読み出しの権限取得
        Boolean booleanPermissionResultOK = PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_CONTACTS) ;

        //外部ストレージの読み出しの権限取得 追加
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE)){
            booleanPermissionResultOK = false;
        }

        //発信電話の読み出しの権限取得
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.CALL_PHONE)){
            booleanPermissionResultOK = false;
        }
        // BLUETOOTH_CONNECT exists from API 31; before that it always reads as denied.
        if (Build.VERSION.SDK_INT >= 31 && PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)){
            booleanPermissionResultOK = false;
        }
        // (2) 許可を得る
        if (booleanPermissionResultOK) {
            // 拒否されていないので何もしない
        } else {
            // Array order fixes the grantResults indices: 0 contacts, 1 storage, 2 phone state, 3
            // BLUETOOTH_CONNECT, 4 outgoing calls, 5 CALL_PHONE.
            String[] permissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,//#注意 External ストレージのアクセス権を取得しないとアプリが落ちる
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.CALL_PHONE
            };
            // Set before the request because the answer arrives only after onCreate returns, while
            // the review check later in onCreate must already see it.
            permissionRequested=true;
            requestPermissions(permissions, RESPOSE_PERMISSION);
        }
    }
    /**
     * Called from onCreate on API 28–32. It adds ANSWER_PHONE_CALLS to the check and request, and
     * the answer arrives with code 910.
     */
    public void requestUserPermissionPQ() {
        // (1) 拒否状態の確認
        //連絡先読み出しの権限取得
        Boolean booleanPermissionResultOK = PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_CONTACTS) ;

        //外部ストレージの読み出しの権限取得 追加
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE)){
            booleanPermissionResultOK = false;
        }

        //発信電話の読み出しの権限取得
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.CALL_PHONE)){
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS)){
            booleanPermissionResultOK = false;
        }
        // BLUETOOTH_CONNECT exists from API 31; before that it always reads as denied.
        if (Build.VERSION.SDK_INT >= 31 && PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)){
            booleanPermissionResultOK = false;
        }
        // (2) 許可を得る
        if (booleanPermissionResultOK) {
            // 拒否されていないので何もしない
        } else {
            // grantResults indices: 0 contacts, 1 storage, 2 phone state, 3 BLUETOOTH_CONNECT, 4
            // outgoing calls, 5 ANSWER_PHONE_CALLS, 6 CALL_PHONE.
            String[] permissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,//#注意 External ストレージのアクセス権を取得しないとアプリが落ちる
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.CALL_PHONE
            };
            permissionRequested=true;
            requestPermissions(permissions, RESPOSE_PERMISSION_PQ);
        }
    }
    /**
     * Called from onCreate on API 33+, where BLUETOOTH_CONNECT always exists, so it needs no SDK
     * guard. It adds POST_NOTIFICATIONS and BLUETOOTH_SCAN, and the answer arrives with code 911.
     */
    public void requestUserPermissionTIRAMISU() {
        // (1) 拒否状態の確認
        //連絡先読み出しの権限取得
        Boolean booleanPermissionResultOK = PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_CONTACTS) ;

        //外部ストレージの読み出しの権限取得 追加
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE)){
            booleanPermissionResultOK = false;
        }

        //発信電話の読み出しの権限取得
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.CALL_PHONE)){
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS)){
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)){
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)){
            booleanPermissionResultOK = false;
        }
        if (PackageManager.PERMISSION_DENIED == checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN)){
            booleanPermissionResultOK = false;
        }

        // (2) 許可を得る
        if (booleanPermissionResultOK) {
            // 拒否されていないので何もしない
        } else {
            // Nine grantResults indices in this order. Index 3 is BLUETOOTH_CONNECT and 7 is
            // POST_NOTIFICATIONS.
            String[] permissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,//#注意 External ストレージのアクセス権を取得しないとアプリが落ちる
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.CALL_PHONE
            };
            permissionRequested=true;
            requestPermissions(permissions, RESPOSE_PERMISSION_TIRAMISU);
        }
    }

    /**
     * Only this class's three request codes are handled; an interrupted request arrives with empty
     * arrays and counts as cancelled. After any other answer, whatever the user chose, the
     * overlay, auto-revoke and battery-optimisation prompts and the first-run message follow.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // [承諾、拒否、前回確認しない？]のダイアログを、アプリが表示。はいと答えるとシステムが表示
        // (3) 結果の受け取り＆分岐

        if (requestCode != RESPOSE_PERMISSION && requestCode != RESPOSE_PERMISSION_PQ && requestCode != RESPOSE_PERMISSION_TIRAMISU
                || grantResults.length == 0) {
            return;
        }

        if (requestCode == RESPOSE_PERMISSION) {
            // A value of 0 is PERMISSION_GRANTED. This code only comes from API 23–27, where SDK <
            // 31 always holds, so index 3 never decides the outcome.
            boolean booleanPermissionResultOK = false;
            // すべてのパーミッションで"0"
            if (0 == grantResults[0]&&0 == grantResults[1]&&0 == grantResults[2]&&(0 == grantResults[3] || Build.VERSION.SDK_INT < 31)&&0 == grantResults[4]&&0 == grantResults[5]) {
                booleanPermissionResultOK = true;
            }
            // 上記の判定結果 false 、つまり許可されていないがあった場合
            if (!booleanPermissionResultOK){
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Once the negative button stores neverAlertPermissionCheck, the warning is
                // skipped in all three branches.
                if (!sp.getBoolean("neverAlertPermissionCheck",false)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("ご注意(権限確認)");
                    builder.setMessage("通話時間タイマーの設定画面で権限や「重ねて表示」を許可してください。");
                    builder.setPositiveButton("権限設定へ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's system details page, where permissions and other
                            // per-app settings can be changed by hand.
                            Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            it.setData(uri);
                            startActivity(it);
                        }
                    });
                    builder.setNegativeButton("今後は確認を表示しない", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor ee = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            ee.putBoolean("neverAlertPermissionCheck", true);
                            ee.commit();
                        }
                    });
                    builder.show();
                }
            }
        }
        else if (requestCode == RESPOSE_PERMISSION_PQ) {
            boolean booleanPermissionResultOK = false;
            // すべてのパーミッションが許可されたか
            if (0 == grantResults[0]&&0 == grantResults[1]&&0 == grantResults[2]&&(0 == grantResults[3] || Build.VERSION.SDK_INT < 31)&&0 == grantResults[4]&&0 == grantResults[5]&&0 == grantResults[6]) {
                booleanPermissionResultOK = true;
            }
            // 上記の判定結果 false の場合
            if (!booleanPermissionResultOK){
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (!sp.getBoolean("neverAlertPermissionCheck",false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("ご注意(権限確認)");
                    builder.setMessage("通話時間タイマーの設定画面で権限や「重ねて表示」を許可してください。");
                    builder.setPositiveButton("権限設定へ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            it.setData(uri);
                            startActivity(it);
                        }
                    });
                    builder.setNegativeButton("今後は確認を表示しない", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor ee= sp.edit();
                            ee.putBoolean("neverAlertPermissionCheck", true);
                            ee.commit();
                        }
                    });
                    builder.show();
                }
            }
        }
        else if (requestCode == RESPOSE_PERMISSION_TIRAMISU) {
            boolean booleanPermissionResultOK = false;
            // すべてのパーミッションが許可されたか
            if (0 == grantResults[0]&&0 == grantResults[1]&&0 == grantResults[2]&&0 == grantResults[3]&&0 == grantResults[4]&&0 == grantResults[5]&&0 == grantResults[6]&&0 == grantResults[7]&&0 == grantResults[8]) {
                booleanPermissionResultOK = true;
            }
            // 上記の判定結果 false の場合
            if (!booleanPermissionResultOK){
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (!sp.getBoolean("neverAlertPermissionCheck",false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("ご注意(権限確認)");
                    builder.setMessage("通話時間タイマーの設定画面で権限や「重ねて表示」を許可してください。");
                    builder.setPositiveButton("権限設定へ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            it.setData(uri);
                            startActivity(it);
                        }
                    });
                    builder.setNegativeButton("今後は確認を表示しない", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor ee= sp.edit();
                            ee.putBoolean("neverAlertPermissionCheck", true);
                            ee.commit();
                        }
                    });
                    builder.show();
                }
            }
        }
        // Runs after every handled answer, granted or not. In this class these prompts are reached
        // only through a permission request, so a launch with everything already granted skips
        // them.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        requestOverLayPermission();
        requestAUTO_REVOKE_PERMISSIONS();
        if (Build.VERSION.SDK_INT >= 23) {
            // Asks the system to exempt the app from battery optimisation, at most once. The flag
            // is stored right after the system screen is opened, whatever the user answers there.
            if (!sp.getBoolean("prefDozemodeHiarring", false)) {
                PowerManager pMgr = this.getSystemService(PowerManager.class);
                if (!pMgr.isIgnoringBatteryOptimizations(getPackageName())) {
                    Intent hiarring_wl = new Intent();
                    hiarring_wl.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    hiarring_wl.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(hiarring_wl);

                    // Written only when the app was not yet exempt. If it is already exempt the
                    // flag stays false, and the check repeats on the next result.
                    SharedPreferences.Editor e = sp.edit();
                    e.putBoolean("prefDozemodeHiarring", true);
                    e.commit();
                }
            }
        }
        // *** 初回起動言明を実施 ***
        if ((!sp.getBoolean("prefFinCallBootStatus",true) || sp.getBoolean("firstbootWan",false))
                && !sp.getBoolean("firstbootWan",false) && !SBSetting_Flg) {
            firstBootMessage();
        }
    }
    public void requestOverLayPermission(){
        // Shown on each call while overlay drawing is not allowed. The button opens the system
        // overlay setting for this package.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("権限確認");
            builder.setMessage("電話アプリ上に監視ﾒﾆｭｰを表示する為に『重ねて表示』を許可ください。");
            builder.setPositiveButton("権限設定へ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent it = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivity(it);
                }
            });
            builder.show();
        }
    }
    public void requestAUTO_REVOKE_PERMISSIONS(){
        if (Build.VERSION.SDK_INT >= 30) {
            // On API 30+, warns while the app is still subject to automatic permission removal.
            // The button opens the system screen for that setting.
            if (!getApplicationContext().getPackageManager().isAutoRevokeWhitelisted()){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Android11以降をご利用の方へ");
                builder.setMessage("Amdroid11以降では、権限を自動で解除される機能がございます。\n安定して利用する為に、『権限』⇒『使用されていない場合に権限を削除』の設定をOFFに切り替えてご利用ください");
                builder.setPositiveButton("権限画面へ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS,
                                Uri.parse("package:" + getPackageName()));
                        startActivity(it);
                    }
                });
                builder.show();
            }
        }
    }
    //初回起動時のメッセージ
    private void firstBootMessage() {
        // firstBootメッセージ 表示
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The message is a TextView set as the dialog's view, with padding, rather than the
        // builder's own message text.
        TextView messageText = new TextView(this);
        messageText.setText(res.getString(R.string.MainActivity_firstBoot_Warning_Message));
        messageText.setPadding(20, 10, 20, 10);

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.MainActivity_firstBoot_Warning_Title));
        builder.setView(messageText);
        builder.setIcon(android.R.drawable.stat_sys_warning);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor edit = sp.edit();
                // Storing firstbootWan stops the condition in onRequestPermissionsResult from
                // showing this again. Dismissing the dialog without OK leaves the flag unset.
                edit.putBoolean("firstbootWan",true);
                edit.commit();
            }
        });
        builder.create();
        builder.show();
    }
    //終了時に広告表示済みフラグを戻す
    @Override
    public void onDestroy() {
        // ShowAdOnce is cleared each time this activity is destroyed, so the next instance starts
        // with it false.
        super.onDestroy();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("ShowAdOnce", false);
        edit.commit();
    }

    //2回目の警告メッセージ表示
    private void SecondBootMessage() {
        // secondBootメッセージ 表示
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        TextView messageText = new TextView(this);
        // Same layout as the first-boot dialog but with red text. OK stores SecondbootWan.
        messageText.setText(res.getString(R.string.MainActivity_secondBoot_Warning_Message));
        messageText.setPadding(20, 10, 20, 10);
        messageText.setTextColor(Color.RED);

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.MainActivity_secondBoot_Warning_Title));
        builder.setView(messageText);
        builder.setIcon(android.R.drawable.stat_sys_warning);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("SecondbootWan",true);
                edit.commit();
            }
        });
        builder.create();
        builder.show();
    }

    //初回起動時のセキュア関連メッセージ
    private void firstBootSecureMessage () {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        TextView messageText = new TextView(this);
        // Red-text dialog whose OK sets both firstbootWan and firstbootWanSecure. This also
        // satisfies the first-boot message condition, so that message stays hidden afterwards.
        messageText.setText(res.getString(R.string.MainActivity_firstBoot_Secure_Message));
        messageText.setPadding(20, 10, 20, 10);
        messageText.setTextColor(Color.RED);

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.MainActivity_firstBoot_Secure_Title));
        builder.setView(messageText);
        builder.setIcon(android.R.drawable.stat_sys_warning);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("firstbootWan",true);
                edit.putBoolean("firstbootWanSecure",true);
                edit.commit();
            }
        });
        builder.create();
        builder.show();
    }

    //既定の電話アプリを変更するかの確認
    private void UseOriginalDialerMessage () {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        TextView messageText = new TextView(this);
        // Shares the title string of the secure message. The answer decides whether the system
        // dialer change request or the secure message follows.
        messageText.setText(res.getString(R.string.MainActivity_firstBoot_UseoriginalDial_Message));
        messageText.setPadding(20, 10, 20, 10);
        messageText.setTextColor(Color.RED);

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.MainActivity_firstBoot_Secure_Title));
        builder.setView(messageText);
        builder.setIcon(android.R.drawable.stat_sys_warning);

        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asks the system to make this package the default phone app; the user confirms in
                // the system dialog.
                Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
                intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,getPackageName());
                startActivity(intent);
            }
        });
        builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining leads straight to the secure message, whose OK marks both first-boot
                // flags.
                firstBootSecureMessage();
            }
        });
        builder.create();
        builder.show();
    }

    // *** アプリ内広告 ***
    long getAdintervalMinute() {
        // Returns whole minutes since the stored rewordYear…rewordMinute time. Both calendars drop
        // seconds and milliseconds, so a stored time of 10:00 and a current time of 10:45:30 give
        // 45.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        Calendar mNowCalendar = Calendar.getInstance();
        mNowCalendar.set(Calendar.SECOND, 0);
        mNowCalendar.set(Calendar.MILLISECOND, 0);

        Calendar mAdCalendar = Calendar.getInstance();
        // When nothing is stored, the defaults give 1 January 2000, 00:00 (MONTH counts from 0),
        // which makes the interval very large.
        mAdCalendar.set(Calendar.YEAR, sp.getInt("rewordYear", 2000));
        mAdCalendar.set(Calendar.MONTH, sp.getInt("rewordMonth", 0));
        mAdCalendar.set(Calendar.DATE, sp.getInt("rewordDate", 1));
        mAdCalendar.set(Calendar.HOUR_OF_DAY, sp.getInt("rewordHour", 0));
        mAdCalendar.set(Calendar.MINUTE, sp.getInt("rewordMinute", 0));
        mAdCalendar.set(Calendar.SECOND, 0);
        mAdCalendar.set(Calendar.MILLISECOND, 0);

        // Integer division truncates to whole minutes. A stored time later than now would go
        // negative, so it is replaced by Long.MAX_VALUE and counts as long ago.
        Long tTimes = (mNowCalendar.getTimeInMillis() - mAdCalendar.getTimeInMillis()) / 60000L;
        if (tTimes<0)
            tTimes= Long.MAX_VALUE;

        return tTimes;
    }

    private void myShowNendAdInterstitial(){
        Log.v("message1","myShowNendAdInterstitial");
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Users with adDispVipUser get no interstitial. Others get one only when at least 31
        // minutes have passed since the stored time.
        if (!sp.getBoolean("adDispVipUser",false)) {
            long interval=getAdintervalMinute();
            if (interval> 30){
                // 広告枠に対して、広告の読み込みとインプレッションカウントを実行
                NendAdInterstitial.NendAdInterstitialShowResult result = NendAdInterstitial.showAd(this, new NendAdInterstitial.OnClickListener() {
                    @Override
                    public void onClick(NendAdInterstitial.NendAdInterstitialClickType clickType) {
                        switch (clickType) {
                            case CLOSE:
                                // 広告がクローズされた際に呼び出されます。
                                SharedPreferences.Editor edit = sp.edit();

                                // Recorded only for a CLOSE click; other click types do nothing
                                // here. onCreate resets the flag on each creation.
                                edit.putBoolean("nendClose", true);
                                edit.commit();

                                break;
                        }
                    }
                });
                // Each outcome is only logged; a skipped ad is not retried here.
                switch (result){
                    case AD_SHOW_SUCCESS:
                        // 広告表示成功
                        Log.v("message1","AD_SHOW_SUCCESS");
                        break;
                    case AD_SHOW_ALREADY:
                        // すでに広告を表示済みのため広告の表示をスキップ
                        Log.v("message1","AD_SHOW_ALREADY");
                        break;
                    case AD_REQUEST_INCOMPLETE:
                        // リクエストが未完了のため広告の表示をスキップ
                        Log.v("message1","AD_REQUEST_INCOMPLETE");
                        break;
                    case AD_LOAD_INCOMPLETE:
                        // 読み込みが未完了のため広告の表示をスキップ
                        Log.v("message1","AD_LOAD_INCOMPLETE");
                        break;
                    case AD_DOWNLOAD_INCOMPLETE:
                        // ダウンロードが未完了のため広告の表示をスキップ
                        Log.v("message1","AD_DOWNLOAD_INCOMPLETE");
                        break;
                }
            }
        }
    }

    // *** タブ実装 class ***
    protected class CustomPagerAdapter extends FragmentPagerAdapter {
        /**
         * The Context argument is not stored; titles come from the outer activity's res field.
         */
        public CustomPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment for positions 0–3 in tab order.
            switch (position) {
                case 0:
                    return new fragment0();

                case 1:
                    return new fragment1();

                case 2:
                    return new fragment2();

                case 3:
                    return  new fragment3();
                default:
                    // getCount returns 4, so the pager never asks for a position that would reach
                    // this null.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Titles follow the same 0–3 order as getItem, and the page-number check
                    // returns an empty string outside that range.
                    return res.getString(R.string.fragment0_General);

                case 1:
                    return res.getString(R.string.fragment1_More);

                case 2:
                    return res.getString(R.string.fragment2_Log);

                case 3:
                    return res.getString(R.string.fragment3_SendConfirm);

                default:
                    return "";
            }
        }

        @Override
        public int getCount() {
            // Fixes the tab count; getItem and getPageTitle must cover every position below this
            // value.
            return 4;
        }
    }

    public void onStartClick(View view){

    }
}
