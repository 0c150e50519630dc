/*
 * Times the current call in a foreground service: it shows the elapsed time in a draggable overlay
 * panel and in a notification, fires up to three one-shot alerts, and can end the call when a
 * limit is passed. onStartCommand reads SharedPreferences, builds the overlay and wires its
 * buttons, inserts a history row, and schedules a Timer whose ticks are posted to the main-thread
 * Handler. Preferences are the shared state: the toggles and buttons write flags such as
 * prefAlertFlg, prefFinCallFlg and callStartTime, and each tick reads them back together with
 * prefResetCallFlg and notifiaction_FinishService. Automatic or manual hang-up runs pl_callFinish,
 * then pl_callRetry, then stopSelf, after which onDestroy removes the overlay, cancels the timer
 * and completes the history row.
 */
package com.valnebex.anpan.longtalkstoper;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.internal.telephony.ITelephony;
import com.valnebex.anpan.longtalkstoper.incall.CallManager;
import com.google.gson.Gson;
import com.nttdocomo.android.sdaiflib.SendNotification;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SimpleService extends Service implements View.OnTouchListener, TextToSpeech.OnInitListener{
        /**
         * Wall-clock time of the last ACTION_DOWN on the panel in free-position mode, taken
         * together with the grip offset in setTouchDistance.
         */
        private long touchedTime;
        /**
         * Preference key under which the dragged panel position is stored as a Gson JSON array of
         * two ints, for example [150,-40]. readCoordinate reads it back at start when
         * prefDefaultPosition is 3.
         */
        private static final String PREF_KEY = "Coordinate";

        public static int OVERLAY_PERMISSION_REQ_CODE=1234;
        /**
         * Created by sendNotificationForeground before the timer is scheduled. On releases before
         * Oreo each tick rewrites its content text and reposts it under id 2, so it has to exist
         * before the first tick runs.
         */
        private NotificationCompat.Builder builder;
        private final String TAG = "SimpleService";
        LinearLayout incLayout_button = null;
        SharedPreferences sharedPref;
        /**
         * Assigned in onStartCommand and cancelled in onDestroy; its task does no work itself and
         * only posts the tick body to mHandler.
         */
        private Timer timer = null;
        /**
         * Built when the service object is created, so it is bound to the main thread's looper.
         * Timer ticks and the delayed ToneGenerator release run through it, which is what lets the
         * tick touch views.
         */
        Handler mHandler = new Handler();
        WindowManager wm;
        /**
         * One-shot guards for the three alerts. Each is set when its alert fires and cleared by
         * the reset button or by prefResetCallFlg, so each alert fires at most once per start or
         * reset.
         */
        private Boolean blFirstAlerm=false;
        private Boolean blFirstAlerm2=false;
        private Boolean blFirstAlerm3=false;
        /**
         * Epoch milliseconds the count runs from. Elapsed time is now minus this value, and the
         * same value is written as StartTime into the history row.
         */
        long prefStartTimeLong=0;
        /**
         * Number of this call's TBL_TalkHistory row, read as MAX(no) right after the insert. It
         * stays 0 when history logging is off; the reset update and the end update both select
         * their row by it.
         */
        long UniqueID_TBL_TalkHistory=0;
        private DatabaseHelper mDBHelper;
    longtalk_common CommonClass = new longtalk_common();
    CommonOriginalUtili commonOriginalUtili = new CommonOriginalUtili();
    /**
     * Set from WhiteListCkSQLCharge at start. When true, prefFinCallSecHungUp replaces
     * prefFinCallSec1 as the hang-up limit in the tick, in the inserted SettingHungTime and in the
     * overrun computed at the end, and the timer text is kept red.
     */
    boolean FamilyCharge = false;
    /**
     * Fallback position. readCoordinate serializes it to the default JSON, so without a saved
     * position the parsed offsets are both zero.
     */
    private static final int[] DEFAULT_COORDINATE={0,0};
    // Told to the user by both hang-up failure paths in pl_callFinish.
    private static final String HUNG_UP_FAILED_TOAST = "お使いのスマートフォンでは、メーカーの規定で自動終話機能が抑止されており終話できませんでした。";
    /**
     * Body of the error notification sent with id 801 when ending the call throws and
     * ANSWER_PHONE_CALLS is not granted.
     */
    private static final String HUNG_UP_FAILED_NOTICE = "お使いのスマートフォンでは、メーカーの規定で自動終話機能が抑止されており自動終話できませんでした。以下のボタンで通話アプリを変更する事で自動終話が回復する可能性がございます(※電話アプリの見えが変わりますが、拡張設定の自動終話終話対応アプリ内の『元に戻す』で簡単に元に戻すことができます)";
    /**
     * Offset between the finger and the window origin recorded on ACTION_DOWN, in coordinates
     * centred on the display. overlayScroll subtracts it on every move so the grip point stays
     * under the finger.
     */
    private float[] touchDistance = new float[2];
    /**
     * Set by any ACTION_MOVE and cleared on ACTION_UP after saving, so a tap without movement
     * leaves the stored position untouched.
     */
    private boolean longTap = false;
    /**
     * Layout params of the overlay window. Dragging changes its x and y in place, and those are
     * the values saveCoordinate persists.
     */
    private WindowManager.LayoutParams paramsbutton;
    private WindowManager windowManager;
    /**
     * Width and height in pixels captured at start, used by setTouchDistance and onTouch to centre
     * raw touch coordinates.
     */
    private int[] displaySize;
    private Resources res;
    private View resultOverlay;
    private TextToSpeech tts;
    @Override
    public IBinder onBind(Intent intent) {
        // No binding interface is offered; the service is driven only through start commands.
        return null;
    }

          @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }



     @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Reloaded on every start command. The button handlers and the tick read this instance or
        // an equivalent default-preferences lookup, so all of them see the same values.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Puts the service into the foreground with empty text before any other work. It also
        // creates the builder that the pre-Oreo tick later reuses.
        sendNotificationForeground("");
        res = this.getResources();
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        // Keeps the CPU running so ticks continue with the screen off; it is skipped when
        // prefLowEnergie is set. The final local is captured by the handlers that release it
        // before stopSelf.
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"TagToDistinguish");

        if(!sharedPref.getBoolean("prefLowEnergie",false)) {
            wakeLock.acquire();
        }

        // Final so the hang-up button and the timer task can capture it for their vibration
        // patterns.
        final Vibrator vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);

        // The engine initializes asynchronously; onInit is called later with the result and
        // applies the default locale when the engine supports it.
        tts = new TextToSpeech(getApplicationContext(),this);

        // Migrate the old string preferences to int preferences once
        if(!sharedPref.getBoolean("oldPrefClear",false)) {
            // Example: an old string value "300" becomes the int 300 under prefAlertSec1. A
            // missing key parses the default text, and a non-numeric value falls back to 240 here
            // and to 270 for the hang-up key below.
            int intSetTime = 240;

            try{
                    intSetTime = Integer.parseInt(sharedPref.getString("prefAlertSec", "240"));
                }catch(NumberFormatException e ){
                        intSetTime = 240;
                }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("prefAlertSec1", intSetTime);

            intSetTime = 270;

            try{
                intSetTime = Integer.parseInt(sharedPref.getString("prefFinCallSec", "270"));
            }catch(NumberFormatException e ){
                intSetTime = 270;
            }

            editor.putInt("prefFinCallSec1", intSetTime);
            editor.commit();

          // The done flag is committed after both ints have been stored, so the migration is only
          // marked complete once the new values exist.
          editor.putBoolean("oldPrefClear",true);
          editor.commit();
        }

        // A separate one-time flag switches history logging on once. After that the user's own
        // prefEnabldedHistoryLog setting is left alone.
        if(!sharedPref.getBoolean("oldPrefLoghistory",false)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("oldPrefLoghistory",true);
            editor.putBoolean("prefEnabldedHistoryLog",true);
            editor.commit();
        }



        // windowManager moves the panel during drags and wm adds and removes it; both hold the
        // same window service.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        displaySize = new DisplaySize().getDisplaySize();

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        // From Oreo the overlay must use TYPE_APPLICATION_OVERLAY, while older releases use
        // TYPE_SYSTEM_ERROR. Both share the same flags: the window shows over the lock screen,
        // touches outside it go to the windows behind, and it never takes key focus.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            paramsbutton = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

                    PixelFormat.TRANSLUCENT);
        }else{
            paramsbutton = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

                    PixelFormat.TRANSLUCENT);
        }

        // Position modes 0 to 2 pin the panel to the left edge at the top, centre or bottom. Mode
        // 3 keeps top-left gravity so that x and y act as offsets from that corner.
        paramsbutton.gravity = ButtonGravity();


        final SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // In free mode the last saved drag position is restored; the other modes leave x and y at
        // zero.
        if( sp.getInt("prefDefaultPosition",0) == 3 ){
            int[] coordinate = readCoordinate();
            paramsbutton.x = coordinate[0];
            paramsbutton.y = coordinate[1];
        }

        final LayoutInflater inflater                               = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

        // prebuttonExpansion_key picks the larger layout. Both layouts must contain every view id
        // that is looked up below and in settingButtonVisible.
        if(!sp.getBoolean("prebuttonExpansion_key",false)) {
            incLayout_button = (LinearLayout) inflater.inflate(R.layout.overlaybutton, null);
        }else{
            incLayout_button = (LinearLayout) inflater.inflate(R.layout.overlaybutton_expansion, null);
        }

        // Dragging the overlay is only possible in the free position mode
        incLayout_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if( sp.getInt("prefDefaultPosition",0) == 3 ) {

                    // Outside free mode nothing here changes the position, so the fixed gravity
                    // position holds.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchedTime = System.currentTimeMillis();
                            setTouchDistance(motionEvent);
                            break;

                        // Each move repositions the window. Because touchDistance was taken from
                        // the same centred coordinates, the new x equals the start x plus the
                        // finger's travel. Example: x 100, press at raw x 300 and move to 350,
                        // giving x 150.
                        case MotionEvent.ACTION_MOVE:
                            long presstime = System.currentTimeMillis();
                            longTap = true;
                            overlayScroll(windowManager, paramsbutton, motionEvent, incLayout_button, touchDistance);

                             break;

                        case MotionEvent.ACTION_UP:
                            // Only a drag saves the position; saveCoordinate writes it with
                            // apply(), so the disk write happens in the background.
                            if (longTap) {
                                List<Integer> coordinate = Arrays.asList(paramsbutton.x, paramsbutton.y);
                                saveCoordinate(coordinate);
                                longTap = false;

                            }
                            break;
                    }
                }

                return true;
            }
        });

        Button btnhide = incLayout_button.findViewById(R.id.buttonhide);

        // Design index 5 selects the hide button's design keys. It runs before the alpha filter
        // further down because it replaces the background drawable.
        if( sp.getBoolean("prefchecktxtDesignBtns",false) ){ ButtondesignSet(btnhide, 5 ); }

        // The collapsed state survives restarts through buttonVisible_key. The label < means the
        // panel is expanded and a tap collapses it; > means the reverse.
        if( sp.getBoolean("buttonVisible_key",true) ){
            settingButtonVisible(true);
            btnhide.setText("<");
        }else{
            settingButtonVisible(false);
            btnhide.setText(">");
        }

        // Alpha from 0 to 255, stored as a string; 220 keeps about 86 percent of each button
        // background's opacity. A non-numeric value makes parseInt throw NumberFormatException.
        int bntAlphaSetting = Integer.parseInt(sp.getString("buttonAlpha_key", "220"));

        final TextView txtCountTime = incLayout_button.findViewById(R.id.txtserviceCountTime);

        final TextView txtCallNumber = incLayout_button.findViewById(R.id.txtserviceCallnumber);
        // The number is shown exactly as stored in prefCallPhoneNumber, with no formatting.
        if( sharedPref.getBoolean("prefDispTalkPhonenumber",false) ) {
            txtCallNumber.setVisibility(View.VISIBLE);
            String prefCallNumber = sharedPref.getString("prefCallPhoneNumber", "");
            txtCallNumber.setText(prefCallNumber);
        }else{
            txtCallNumber.setVisibility(View.GONE);
            txtCallNumber.setText("");
        }

        final ToggleButton btnAlert = incLayout_button.findViewById(R.id.btnAlert);
        if( sp.getBoolean("prefchecktxtDesignBtns",false) ){ ToggleButtondesignSet(btnAlert, 1 ); }

        // DST_IN with a colour whose alpha is the setting multiplies the drawable's alpha by
        // setting/255 and keeps its colours.
        btnAlert.getBackground().setColorFilter(Color.argb(bntAlphaSetting, 0, 0 , 0), PorterDuff.Mode.DST_IN);

        // The toggle only writes prefAlertFlg. Each tick reads the key back and sets the toggle
        // from it, so any other writer of the key also shows on the panel within one interval.
        btnAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            final SharedPreferences sp
                    = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("prefAlertFlg", 1);
                    editor.commit();

                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("prefAlertFlg", 0);
                    editor.commit();

                }
            }
        });

        final ToggleButton btnFinCall = incLayout_button.findViewById(R.id.btnFinCall);
        if( sp.getBoolean("prefchecktxtDesignBtns",false) ){ ToggleButtondesignSet(btnFinCall, 2 ); }

        btnFinCall.getBackground().setColorFilter(Color.argb(bntAlphaSetting, 0, 0 , 0), PorterDuff.Mode.DST_IN);

        // Same pattern as the alert toggle, for prefFinCallFlg, which the tick checks before
        // hanging up.
        btnFinCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            final SharedPreferences sp
                    = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("prefFinCallFlg", 1);
                    editor.commit();

                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("prefFinCallFlg", 0);
                    editor.commit();
                }
            }
        });

        // The boot defaults decide the starting state of both toggles. setChecked also fires the
        // listeners above, which write the same value a second time.
        if(sp.getBoolean("prefAlertBootStatus", true)){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("prefAlertFlg", 1);
            editor.commit();
            btnAlert.setChecked(true);
        }else {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("prefAlertFlg", 0);
            editor.commit();
            btnAlert.setChecked(false);
        }

        if(sp.getBoolean("prefFinCallBootStatus",true)) {
            btnFinCall.setChecked(true);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("prefFinCallFlg", 1);
            editor.commit();
        }else {
            btnFinCall.setChecked(false);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("prefFinCallFlg", 0);
            editor.commit();
        }


        final String strCallPhoneNumber = sp.getString("prefCallPhoneNumber","");

        // Free dial numbers: no alert, no hang-up
        if(CommonClass.FreeDialCk(getApplicationContext()) &&sp.getBoolean("prefFreeDialNonAlert",false)){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("prefAlertFlg", 0);
            editor.putInt("prefFinCallFlg", 0);
            editor.commit();
            btnAlert.setChecked(false);
            btnFinCall.setChecked(false);
        }

        // Emergency numbers: no alert, no hang-up
        if(CommonClass.EmagencyDialCk(getApplicationContext()) &&sp.getBoolean("prefEmagencyDialNonAlert",true)){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("prefAlertFlg", 0);
            editor.putInt("prefFinCallFlg", 0);
            editor.commit();
            btnAlert.setChecked(false);
            btnFinCall.setChecked(false);
        }

        // White list numbers: no alert, no hang-up
        if(CommonClass.WhiteListCkSQL(getApplicationContext()) && sp.getBoolean("prefWhiteDialNonAlert", false)){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("prefAlertFlg", 0);
            editor.putInt("prefFinCallFlg", 0);
            editor.commit();
            btnAlert.setChecked(false);
            btnFinCall.setChecked(false);
        }

        // Contacts with their own hang-up time
        if(CommonClass.WhiteListCkSQLCharge(getApplicationContext())) {
            FamilyCharge = true;
            txtCountTime.setTextColor(Color.RED);
            Toast.makeText(getApplicationContext(),"特定終話時間適用連絡先", Toast.LENGTH_LONG).show();
        }else{
            FamilyCharge = false;
            txtCountTime.setTextColor( Color.BLACK );
        }



        // TimerTextsignSet sets its own font colour, so red is applied again afterwards for
        // contact-specific limits. Without the design option, black is set unless red was chosen
        // above.
        if( sp.getBoolean("prefchecktxtDesignTimerText",false) ){ TimerTextsignSet(txtCountTime, 6 ); if (FamilyCharge) { txtCountTime.setTextColor(Color.RED); } }else if (!FamilyCharge) {
            txtCountTime.setTextColor( Color.BLACK );
        }

        // One 1000 ms buzz at start shows that automatic hang-up is armed, when
        // prefFinCallBackDial is on.
        if(sp.getBoolean("prefFinCallBackDial", false) && sp.getInt("prefFinCallFlg", 0) == 1){
            vibrator.vibrate(new long[]{0,1000}, -1);
        }


        Button btnFin  = incLayout_button.findViewById(R.id.btnservicefin);

        if( sp.getBoolean("prefchecktxtDesignBtns",false) ){ ButtondesignSet(btnFin, 0 ); }

        btnFin.getBackground().setColorFilter(Color.argb(bntAlphaSetting, 0, 0 , 0), PorterDuff.Mode.DST_IN);

        // Stops monitoring without hanging up. The wake lock is released only when held, and
        // stopSelf leads to onDestroy, which removes the panel and completes the history row.
        btnFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!sharedPref.getBoolean("prefLowEnergie",false)) {
                    if (wakeLock.isHeld()) { wakeLock.release(); }
                }
                stopSelf();
            }

        });



        Button btnSetting  = incLayout_button.findViewById(R.id.btnserviceSetting);

        if( sp.getBoolean("prefchecktxtDesignBtns",false) ){ ButtondesignSet(btnSetting, 4 ); }

        btnSetting.getBackground().setColorFilter(Color.argb(bntAlphaSetting, 0, 0 , 0), PorterDuff.Mode.DST_IN);

        // Opens MainActivity in a new task, because the start comes from a service context;
        // CLEAR_TOP brings an existing instance to the top instead of stacking another.
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strToast = "設定画面を起動中";
                Toast.makeText(getApplicationContext(), strToast, Toast.LENGTH_LONG).show();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getApplicationContext().startActivity(intent);

            }

        });

        Button btnReset  = incLayout_button.findViewById(R.id.btnserviceReset);

        if( sp.getBoolean("prefchecktxtDesignBtns",false) ){ ButtondesignSet(btnReset, 3 ); }
        btnReset.getBackground().setColorFilter(Color.argb(bntAlphaSetting, 0, 0 , 0), PorterDuff.Mode.DST_IN);

        // Restarts the count from now. It persists callStartTime, clears the three alert guards so
        // the alerts can fire again, and moves the history row's StartTime. The hang-up limit is
        // measured from this new start as well.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                Long prefStartTime = (new Date()).getTime();
                editor.putLong("callStartTime", prefStartTime);
                editor.commit();
                blFirstAlerm = false;
                blFirstAlerm2 =false;
                blFirstAlerm3 =false;
                prefStartTimeLong = prefStartTime;
                updateTBL_TalkHistoryReset();
                txtCountTime.setText("00:00");
                // In the expanded layout the reset label, gravity and bottom padding are set
                // again, the same way as in the tick's reset path.
                if(sp.getBoolean("prebuttonExpansion_key",false)) {
                    btnReset.setText( getString(R.string.overlaybutton_ExReset) );
                    btnReset.setGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    btnReset.setPadding(0,0,0,20);
                }
                btnReset.setTextColor(Color.BLACK);
            }

        });

        btnhide.getBackground().setColorFilter(Color.argb(bntAlphaSetting, 0, 0 , 0), PorterDuff.Mode.DST_IN);

        btnhide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the stored visibility and the arrow; the stored value also decides the
                // state at the next start.
                if( sp.getBoolean("buttonVisible_key",true) ) {
                    settingButtonVisible(false);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("buttonVisible_key", false);
                    editor.commit();
                    btnhide.setText(">");

                }else{
                    settingButtonVisible(true);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("buttonVisible_key", true);
                    editor.commit();
                    btnhide.setText("<");
                }



            }

        });

        Button btnHungup = incLayout_button.findViewById(R.id.btnserviceManualHungUp);
        btnHungup.getBackground().setColorFilter(Color.argb(bntAlphaSetting, 0, 0 , 0), PorterDuff.Mode.DST_IN);

        // Manual hang-up follows the automatic path: a 1000/500/1000 ms vibration, the end
        // attempt, the optional redial or SMS step, then the stop.
        btnHungup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long[] pattern = {0, 1000, 500, 1000};
                vibrator.vibrate(pattern, -1);
                pl_callFinish();
                pl_callRetry();
                if(!sharedPref.getBoolean("prefLowEnergie",false)) {
                    if (wakeLock.isHeld()) { wakeLock.release(); }
                }
                stopSelf();
            }
        });


        Date dt = new Date();
        // callStartTime is written by the reset paths of this service; when the key is absent, the
        // count starts now.
        prefStartTimeLong = sharedPref.getLong("callStartTime", dt.getTime());
        // Must come after prefStartTimeLong and FamilyCharge are set, because the inserted row
        // takes its StartTime and SettingHungTime from them.
        if(sp.getBoolean("prefEnabldedHistoryLog",false)) {
            UniqueID_TBL_TalkHistory = insertTBL_TalkHistoryStart();
        }


        // Tick interval in milliseconds, 1000 by default. The alerts and the hang-up can fire up
        // to one interval after their threshold.
        int intCheckBetween = sp.getInt("prfCheckBetween", 1000);

        // Periodically updates the elapsed time and fires the alerts and the automatic hang-up
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread; posting to the main-thread handler
                // lets the tick update views, and the ticks run one after another.
                mHandler.post( new Runnable() {
                    public void run() {
                        String statusPrefix = "";
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // A stop request stored in preferences. The flag is cleared first so that
                        // a later start does not stop at once, then the lock is released and
                        // stopSelf called. The rest of this tick still runs in the same pass.
                        if( sharedPref.getBoolean("notifiaction_FinishService", false) ){
                            SharedPreferences.Editor   editor        = sp.edit();
                            editor.putBoolean("notifiaction_FinishService", false);
                            editor.commit();
                                if (wakeLock.isHeld()) { wakeLock.release(); }
                                stopSelf();
                        }

                        // Both flags are written unconditionally by onStartCommand before the
                        // timer starts, so the differing defaults here and at the hang-up check
                        // only matter if a key is later removed. Each active feature adds its tag
                        // to the status text.
                        if(sp.getInt("prefAlertFlg", 1) == 1) {
                            btnAlert.setChecked(true);
                            statusPrefix = statusPrefix.concat("[通知]");
                        }else {
                            btnAlert.setChecked(false);
                        }

                        if(sp.getInt("prefFinCallFlg", 1) == 1) {
                            btnFinCall.setChecked(true);
                            statusPrefix = statusPrefix.concat("[終話]");
                        }else {
                            btnFinCall.setChecked(false);
                        }

                        // Reset requested through preferences. It works like the reset button, but
                        // the new start is 3 seconds in the past: the text is set to 00:00, and
                        // the code further down in the same tick computes about 3000 ms and shows
                        // 00:03.
                        if( sp.getBoolean("prefResetCallFlg",false) ) {

                            sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = sharedPref.edit();

                            Date dt = new Date();
                            Calendar calTime = Calendar.getInstance();
                            calTime.setTime(dt);
                            calTime.add(Calendar.SECOND, -3);

                            Long prefStartTime = calTime.getTime().getTime();

                            editor.putLong("callStartTime", prefStartTime);
                            editor.putBoolean("prefResetCallFlg", false);
                            editor.commit();

                            blFirstAlerm = false;
                            blFirstAlerm2 = false;
                            blFirstAlerm3 = false;
                            prefStartTimeLong = prefStartTime;
                            updateTBL_TalkHistoryReset();
                            txtCountTime.setText("00:00");
                            if (sp.getBoolean("prebuttonExpansion_key", false)) {
                                btnReset.setText(getString(R.string.overlaybutton_ExReset));
                                btnReset.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                btnReset.setPadding(0, 0, 0, 20);
                            }
                        }


                        Date dtnow = new Date();
                        long timerCount;
                        long sec;
                        long min;
                        // Example: 125,000 ms elapsed gives sec 125 % 60 = 5 and min 2, shown as
                        // 02:05. Minutes are not wrapped into hours, so 3,725,000 ms shows 62:05.
                        timerCount = dtnow.getTime() - prefStartTimeLong;

                        sec = (TimeUnit.SECONDS.convert(timerCount, TimeUnit.MILLISECONDS) % 60);
                        min = (TimeUnit.MINUTES.convert(timerCount, TimeUnit.MILLISECONDS));
                        String TimerText;
                        TimerText = String.valueOf(String.format("%1$02d", min)+":"+String.format("%1$02d", sec));
                        txtCountTime.setText(TimerText);

                        // From Oreo on, the notification keeps its starting text. Earlier releases
                        // repost it on each tick with the status, for example "[通知][終話] 02:05",
                        // when prefNotifiUpdating is on.
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            if (sp.getBoolean("prefNotifiUpdating", true)) {
                                builder.setContentText(statusPrefix + " " + TimerText);
                                startForeground(2, builder.build());
                            }
                        }

                         // Thresholds are in seconds and clamped to at least 5; a stored 3 fires
                         // once 5000 ms have passed.
                         int intSetTime = sp.getInt("prefAlertSec1", 240);
                         if(intSetTime < 5){
                             intSetTime = 5;
                         }
                         // prefAlertFlg 0 suppresses the alert without setting the guard. If
                         // alerts are switched back on after the threshold has passed, the alert
                         // fires on the next tick.
                         if(timerCount >= (intSetTime * 1000) && blFirstAlerm==false && sp.getInt("prefAlertFlg", 1) == 1 ) {

                             // prefVib1Pattern selects the fixed double buzz; otherwise the user
                             // pattern with suffix 1 comes from FuncOriginalVibPtn.
                             if(sp.getBoolean("prefVib1Pattern", true) ) {
                                 long[] pattern = {0, 500, 350, 500};
                                 vibrator.vibrate(pattern, -1);
                             }else {
                                 vibrator.vibrate(FuncOriginalVibPtn("1"), -1);
                             }

                             // When linking is on, a SendNotification with title and text is sent
                             // and cleared right after.
                             if(sp.getBoolean("prefLinkingEnabled", false)) {
                                 SendNotification sn = new SendNotification(getApplicationContext());
                                 sn.setText("通話時間1通知");
                                 sn.setTitle("通話時間タイマー");
                                 sn.send();
                                 sn.clear();
                             }

                             if(sp.getBoolean("prefRingtone", false)) {FuncRingtone(3);}
                             // Speaks the elapsed minutes and seconds computed in this tick.
                             if(sp.getBoolean("prefTextToSpeech", false)) {speechTextWrapper(min, sec);}

                            blFirstAlerm = true;
                        }

                       // Alerts 2 and 3 repeat alert 1 with their own enable key, seconds key,
                       // pattern suffix and guard. They are off unless enabled, and their default
                       // of 240 seconds matches alert 1's default.
                       if(sp.getBoolean("prefVib2Enabled",false) ) {
                            intSetTime = sp.getInt("prefAlertSec2", 240);
                            if(intSetTime < 5){
                                intSetTime = 5;
                            }
                            if (timerCount >= (intSetTime * 1000) && blFirstAlerm2 == false && sp.getInt("prefAlertFlg", 1) == 1) {
                               if(sp.getBoolean("prefVib2Pattern", true) ) {
                                   long[] pattern = {0, 500, 350, 500};
                                   vibrator.vibrate(pattern, -1);
                               }else {
                                   vibrator.vibrate(FuncOriginalVibPtn("2"), -1);
                               }
                                if(sp.getBoolean("prefLinkingEnabled", false)) {
                                    SendNotification sn = new SendNotification(getApplicationContext());
                                    sn.setText("通話時間2通知");
                                    sn.setTitle("通話時間タイマー");
                                    sn.send();
                                    sn.clear();
                                }
                                if(sp.getBoolean("prefRingtone", false)) {FuncRingtone(3);}
                                if(sp.getBoolean("prefTextToSpeech", false)) {speechTextWrapper(min, sec);}

                                blFirstAlerm2 = true;
                            }
                        }
                        if(sp.getBoolean("prefVib3Enabled",false)) {
                            intSetTime = sp.getInt("prefAlertSec3", 240);
                            if(intSetTime < 5){
                                intSetTime = 5;
                            }
                            if (timerCount >= (intSetTime * 1000) && !blFirstAlerm3 && sp.getInt("prefAlertFlg", 1) == 1) {
                                if(sp.getBoolean("prefVib3Pattern", true) ) {
                                    long[] pattern = {0, 500, 350, 500};
                                    vibrator.vibrate(pattern, -1);
                                }else {
                                    vibrator.vibrate(FuncOriginalVibPtn("3"), -1);
                                }
                                if(sp.getBoolean("prefLinkingEnabled", false)) {
                                    SendNotification sn = new SendNotification(getApplicationContext());
                                    sn.setText("通話時間3通知");
                                    sn.setTitle("通話時間タイマー");
                                    sn.send();
                                    sn.clear();
                                }

                                if(sp.getBoolean("prefRingtone", false)) {FuncRingtone(3);}
                                if(sp.getBoolean("prefTextToSpeech", false)) {speechTextWrapper(min, sec);}
                                blFirstAlerm3 = true;
                            }
                        }


                        // The hang-up has no one-shot guard; the stopSelf after it ends the run.
                        // Example: a limit of 270 with a 1000 ms interval ends the call on the
                        // first tick at or after 270,000 ms.
                        if(FamilyCharge == true){
                            intSetTime = sp.getInt("prefFinCallSecHungUp", 270);

                        }else{
                            intSetTime = sp.getInt("prefFinCallSec1", 270);
                        }

                        if(intSetTime < 5){
                            intSetTime = 5;
                        }

                        // Requires prefFinCallFlg 1, which the toggle, the boot default or the
                        // number checks may have cleared.
                        if( timerCount >= (intSetTime * 1000) && sp.getInt("prefFinCallFlg", 0) == 1 ) {
                            if(sp.getBoolean("prefAutoFinTimeViblation", true) ) {
                                long[] pattern = {0, 1000, 500, 1000};
                                vibrator.vibrate(pattern, -1);
                            }
                            // pl_callRetry runs whether or not the end attempt worked, because
                            // pl_callFinish reports nothing back.
                            pl_callFinish();
                            pl_callRetry();
                            if(!sharedPref.getBoolean("prefLowEnergie",false)) {
                                if (wakeLock.isHeld()) { wakeLock.release(); }
                            }
                            stopSelf();
                        }
                    }
                });
            }
        };




         // The first run has no delay, so the count and toggles are set at once; after that it
         // repeats every intCheckBetween ms.
         timer = new Timer();
         timer.schedule(task, 0, intCheckBetween);

        // The timer runs even when the overlay is off or cannot be shown. From Marshmallow the
        // draw-over-apps permission is checked; without it the user is sent to the system
        // permission screen and the service stops.
        if(sp.getBoolean("prefUseOverlay",true)) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getApplicationContext())) {
                    wm.addView(incLayout_button, paramsbutton);
                     incLayout_button.bringToFront();
                } else {
                    String strToast = "描画を許可してください。";
                    Toast.makeText(getApplicationContext(), strToast, Toast.LENGTH_LONG).show();
                    Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    overlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getApplicationContext().startActivity(overlayIntent);
                    if (wakeLock.isHeld()) { wakeLock.release(); }
                    stopSelf();
                }
            } else {
                wm.addView(incLayout_button, paramsbutton);
                 incLayout_button.bringToFront();
            }
        }

        // START_STICKY asks the system to restart the service after it is killed. The intent is
        // not read, so a restart with a null intent takes the same path.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

                // Cleanup shared by the stop paths. The speech engine is shut down first so it
                // releases its connection.
                if (tts != null) {
            tts.shutdown();
        }

        // removeView throws when the panel was never added, for example when the overlay is off or
        // the permission is missing. The exception is swallowed so that the rest of the cleanup
        // still runs.
        if(incLayout_button != null){
            try{
                wm.removeView(incLayout_button);
            }catch (Exception e){}
        }

        timer.cancel();

        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Completes the history row with end time and overrun, using the current FamilyCharge and
        // prefStartTimeLong, so a reset just before the stop shortens the recorded overrun.
        if(sp.getBoolean("prefEnabldedHistoryLog",false)) {
            insertTBL_TalkHistoryEnd();
        }
    }

    /**
     * Looks up, by reflection on the runtime class of the ConnectivityManager, the first declared
     * method whose name contains setMobileDataEnabled, and invokes it with the flag. Security,
     * invocation and access failures are printed and swallowed.
     */
    public void setMobileDataEnabled(boolean enabled) {
        final ConnectivityManager conman = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        Class<?> conmanClass = null;

        try {
            conmanClass = Class.forName(conman.getClass().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            Method method = null;

            for(Method declaredMethod : conmanClass.getDeclaredMethods()) {
                if(declaredMethod.getName().contains("setMobileDataEnabled")) {
                    method = declaredMethod;
                    break;
                }
            }

            method.invoke(conman, enabled);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private int ButtonGravity(){
        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Values outside 0 to 2, including free mode 3, keep the initial TOP | LEFT.
        int GravityDefault = sp.getInt("prefDefaultPosition", 0);

        int kindOfGravity = Gravity.TOP | Gravity.LEFT;
        switch( GravityDefault ){
            case 0:
                kindOfGravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 1:
                kindOfGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case 2:
                kindOfGravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
        }

        return kindOfGravity;
    }


    /**
     * Builds the foreground notification. Tapping it opens MainActivity, and four actions start
     * ServiceNotificaionGet with intents that differ only in ActionCode, which is 5, 0, 1 and 2 in
     * display order.
     */
    private void sendNotificationForeground(String message) {
        Intent resultIntent = new Intent(this, MainActivity.class);
        PendingIntent resultPending = PendingIntent.getActivity(this.getApplicationContext(),0,resultIntent,PendingIntent.FLAG_IMMUTABLE);


        builder = new NotificationCompat.Builder(getApplicationContext(),"channel-01");
        builder.setContentIntent(resultPending);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            builder.setSmallIcon(R.drawable.longtaklstopernotifi);
        }else{
            builder.setSmallIcon(R.drawable.longtaklstoper);
        }

        builder.setContentTitle("通話時間タイマー");
        builder.setContentText(message);

        builder.setLargeIcon(null);

        builder.setWhen(System.currentTimeMillis());

        Intent finIntent = new Intent(this, ServiceNotificaionGet.class);
        finIntent.putExtra("NotificationCall", true);
        finIntent.putExtra("ActionCode", 0);
        // Each action uses its own request code, from 100 to 400. PendingIntents that differ only
        // by extras would otherwise match and share one set of extras. FLAG_IMMUTABLE states the
        // mutability that recent Android releases require.
        PendingIntent finPending = PendingIntent.getService(getApplicationContext(), 100, finIntent, PendingIntent.FLAG_IMMUTABLE);



        Intent alertIntent = new Intent(this, ServiceNotificaionGet.class);
        alertIntent.putExtra("NotificationCall", true);
        alertIntent.putExtra("ActionCode", 1);
        PendingIntent alertPending = PendingIntent.getService(getApplicationContext(), 200, alertIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent finCallIntent = new Intent(this, ServiceNotificaionGet.class);
        finCallIntent.putExtra("NotificationCall", true);
        finCallIntent.putExtra("ActionCode", 2);
        PendingIntent finCallActionPending = PendingIntent.getService(getApplicationContext(), 300, finCallIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent resetIntent = new Intent(this, ServiceNotificaionGet.class);
        resetIntent.putExtra("NotificationCall", true);
        resetIntent.putExtra("ActionCode",5);
        PendingIntent resetPending = PendingIntent.getService(getApplicationContext(), 400, resetIntent, PendingIntent.FLAG_IMMUTABLE);

        builder.addAction(0, "リセット", resetPending);



        builder.addAction(0, "監視終了", finPending);

        builder.addAction(0, "通知切替", alertPending);

        builder.addAction(0, "終話切替", finCallActionPending);






        // Minimum priority governs display before Oreo; from Oreo the channel's default importance
        // applies instead.
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        // 通知の登録
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The channel must exist before posting on Oreo and later. Creating it again with the same
        // id on each start is allowed and keeps the user's existing channel settings.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);

            // バイブレーション無効
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }


        // Id 2 is reused by the pre-Oreo tick updates, which replace this notification instead of
        // adding another one.
        startForeground(2,builder.build());

    }


    /**
     * Ends the current call by the first route that applies. When this app is the default dialer
     * on Marshmallow or later and CallManager.INSTANCE exists, cancelCall is used; otherwise
     * getITelephony is reached by reflection and endCall invoked. If that throws,
     * ANSWER_PHONE_CALLS decides: granted on Pie or later uses TelecomManager.endCall, granted
     * below Pie does nothing more, and not granted informs the user.
     */
    private void pl_callFinish(){
        // call finish
             TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);

            Boolean blOrignalDefaultUseCallmanager = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (((TelecomManager) getApplicationContext().getSystemService(TELECOM_SERVICE)).getDefaultDialerPackage().equals(getApplicationContext().getPackageName()) && CallManager.INSTANCE != null){
                blOrignalDefaultUseCallmanager = true;
            }
        }

            Log.v("messageAnpan","Fin2");
            if(blOrignalDefaultUseCallmanager){

                if (CallManager.INSTANCE != null) {
                    Log.v("messageAnpan","Fin3");
                    CallManager.INSTANCE.cancelCall();
                }

            }else{
                Log.v("messageAnpan","Fin4");
                try {
                    Class cTelephony = Class.forName(tm.getClass().getName());
                    Method mGetITelephony = cTelephony.getDeclaredMethod("getITelephony");
                    mGetITelephony.setAccessible(true);
                    // setAccessible lets the reflective call proceed even when the method is not
                    // public.
                    ITelephony telephonyService = (ITelephony) mGetITelephony.invoke(tm);
                    Log.v("messageAnpan","Fin5");
                    telephonyService.endCall();

                } catch (SecurityException e) {
                    // On a SecurityException without the permission, the user gets a toast, a
                    // 1000/350/1000 ms vibration, three tones from FuncRingtone and notification
                    // 801. The generic catch below gives only the toast and the notification.
                    if (ContextCompat.checkSelfPermission(
                            getApplicationContext(),
                            Manifest.permission.ANSWER_PHONE_CALLS)
                            == PackageManager.PERMISSION_GRANTED) {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                            TelecomManager manager = (TelecomManager) this.getSystemService(TELECOM_SERVICE);

                            if (manager != null) {
                                manager.endCall();
                            }
                        }

                    } else {

                        System.out.println("error on end call : " + e.getMessage());

                        Toast.makeText(getApplicationContext(), HUNG_UP_FAILED_TOAST,Toast.LENGTH_LONG ).show();

                        long[] pattern = {0, 1000, 350, 1000};

                        final Vibrator vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
                        vibrator.vibrate(pattern, -1);

                        FuncRingtone(3);

                        commonOriginalUtili.CommonSendNotificationErrorAutoHungUp(getApplicationContext(),HUNG_UP_FAILED_NOTICE,801);


                    }
                } catch (Exception | NoSuchMethodError e) {
                    Log.v("messageAnpan","Fin6");
                    // Any other failure takes the same permission fallback. When the permission is
                    // missing, the user is told by toast and notification 801.
                    if (ContextCompat.checkSelfPermission(
                            getApplicationContext(),
                            Manifest.permission.ANSWER_PHONE_CALLS)
                            == PackageManager.PERMISSION_GRANTED) {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                            TelecomManager manager = (TelecomManager) this.getSystemService(TELECOM_SERVICE);

                            if (manager != null) {
                                manager.endCall();
                            }
                        }

                    } else {
                        System.out.println("error on end call : " + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), HUNG_UP_FAILED_TOAST,Toast.LENGTH_LONG ).show();
                        commonOriginalUtili.CommonSendNotificationErrorAutoHungUp(getApplicationContext(),HUNG_UP_FAILED_NOTICE,801);
                    }

                }
            }
    }

    private long[] FuncOriginalVibPtn(String paramType){
        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Ten entries alternate wait and buzz times in ms, starting with a zero wait as
        // Vibrator.vibrate expects. paramType 1 to 3 selects the per-alert keys, for example
        // pref_Vib1_miliSec2. The defaults give 0,500,350,500 followed by zeros, that is two 500
        // ms buzzes 350 ms apart. A non-numeric entry makes Long.parseLong throw
        // NumberFormatException.
        long[] vibPtnTable = new long[10];
        vibPtnTable[0] = 0;
        vibPtnTable[1] = Long.parseLong(sp.getString("pref_Vib1_miliSec" + paramType, "500"));
        vibPtnTable[2] = Long.parseLong(sp.getString("pref_Space1_miliSec" + paramType, "350"));
        vibPtnTable[3] = Long.parseLong(sp.getString("pref_Vib2_miliSec" + paramType, "500"));
        vibPtnTable[4] = Long.parseLong(sp.getString("pref_Space2_miliSec" + paramType, "0"));
        vibPtnTable[5] = Long.parseLong(sp.getString("pref_Vib3_miliSec" + paramType, "0"));
        vibPtnTable[6] = Long.parseLong(sp.getString("pref_Space3_miliSec" + paramType, "0"));
        vibPtnTable[7] = Long.parseLong(sp.getString("pref_Vib4_miliSec" + paramType, "0"));
        vibPtnTable[8] = Long.parseLong(sp.getString("pref_Space4_miliSec" + paramType, "0"));
        vibPtnTable[9] = Long.parseLong(sp.getString("pref_Vib5_miliSec" + paramType, "0"));

        return vibPtnTable;
    }


    public void settingButtonVisible(boolean blVisible) {

        // Looks up every view by id on each call, so it works with whichever layout was inflated;
        // it must run after incLayout_button has been assigned. When expanded, each button follows
        // its prefDisp key, and the manual hang-up button is hidden by default. When collapsed,
        // everything except the hide button is gone.
        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Button btnFin = incLayout_button.findViewById(R.id.btnservicefin);
        ToggleButton btnAlert = incLayout_button.findViewById(R.id.btnAlert);
        ToggleButton btnFinCall = incLayout_button.findViewById(R.id.btnFinCall);
        Button btnReset = incLayout_button.findViewById(R.id.btnserviceReset);
        TextView txtCountTime = incLayout_button.findViewById(R.id.txtserviceCountTime);
        Button btnSetting = incLayout_button.findViewById(R.id.btnserviceSetting);
        TextView txtCallNumber = incLayout_button.findViewById(R.id.txtserviceCallnumber);
        Button btnHungup = incLayout_button.findViewById(R.id.btnserviceManualHungUp);
        if(blVisible) {
            // btnFin is set visible here and then set again from prefDispFinAppBtn below, so that
            // key decides its final visibility.
            btnFin.setVisibility(View.VISIBLE);
            if(sp.getBoolean("prefDispAlertBtn",true)) {
                btnAlert.setVisibility(View.VISIBLE);
            }else {
                btnAlert.setVisibility(View.GONE);
            }

            if(sp.getBoolean("prefDispHungBtn",true)) {
                btnFinCall.setVisibility(View.VISIBLE);
            }else {
                btnFinCall.setVisibility(View.GONE);
            }

            if( sp.getBoolean("prefDispResetBtn",true) ){
                btnReset.setVisibility(View.VISIBLE);
            }else {
                btnReset.setVisibility(View.GONE);
            }

            if( sp.getBoolean("prefDispFinAppBtn",true) ){
                btnFin.setVisibility(View.VISIBLE);
            }else {
                btnFin.setVisibility(View.GONE);
            }

            if( sp.getBoolean("prefDispSettingBtn",true) ){
                btnSetting.setVisibility(View.VISIBLE);
            }else {
                btnSetting.setVisibility(View.GONE);
            }

            if( sp.getBoolean("prefDispManualHungUpBtn",false) ){
                btnHungup.setVisibility(View.VISIBLE);
            }else {
                btnHungup.setVisibility(View.GONE);
            }

            txtCountTime.setVisibility(View.VISIBLE);
            // The count and number texts are shown whenever the panel is expanded.
            txtCallNumber.setVisibility(View.VISIBLE);

        } else {
            btnFin.setVisibility(View.GONE);
            btnAlert.setVisibility(View.GONE);
            btnFinCall.setVisibility(View.GONE);
            btnReset.setVisibility(View.GONE);
            btnSetting.setVisibility(View.GONE);
            txtCountTime.setVisibility(View.GONE);
            txtCallNumber.setVisibility(View.GONE);
            btnHungup.setVisibility(View.GONE);
        }

    }



    public long insertTBL_TalkHistoryStart() {

        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Rows are inserted and numbered through the shared DatabaseHelper instance;
        // SettingHungTime receives the stored limit before the 5-second clamp, so a stored 3 is
        // recorded as 3.
        mDBHelper = DatabaseHelper.getInstance(getApplicationContext());

        long lngRowNo = 0 ;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

            String strSQL = "insert into TBL_TalkHistory";
            // Only the phone number is bound as a ? argument. The other values are numbers or
            // empty string literals joined into the SQL, with five empty text fillers and five
            // zero int fillers. EndTime and OverRanTime start at 0 until insertTBL_TalkHistoryEnd
            // fills them.
            strSQL = strSQL + "(StartTime,EndTime,DialNumber,OverRanTime,SettingHungTime,FreeNumberFLG,FillerTxt1,FillerTxt2,FillerTxt3,FillerTxt4,FillerTxt5,FillerInt1,FillerInt2,FillerInt3,FillerInt4,FillerInt5) ";
            strSQL = strSQL + "values (";
            strSQL = strSQL + String.valueOf(prefStartTimeLong);
            strSQL = strSQL + ",";
            strSQL = strSQL + String.valueOf(0);
            strSQL = strSQL + ",";
            strSQL = strSQL + "?";
            strSQL = strSQL + ",";
            strSQL = strSQL + String.valueOf(0);
            strSQL = strSQL + ",";
            if(FamilyCharge == true){
                strSQL = strSQL + String.valueOf((sp.getInt("prefFinCallSecHungUp", 270)));
            }else{
                strSQL = strSQL + String.valueOf((sp.getInt("prefFinCallSec1", 270)));
            }
            strSQL = strSQL + ",";
            strSQL = strSQL + String.valueOf(0);
            strSQL = strSQL + ",";
            strSQL = strSQL + "'" + "" + "'";
            strSQL = strSQL + ",";
            strSQL = strSQL + "'" + "" + "'";
            strSQL = strSQL + ",";
            strSQL = strSQL + "'" + "" + "'";
            strSQL = strSQL + ",";
            strSQL = strSQL + "'" + "" + "'";
            strSQL = strSQL + ",";
            strSQL = strSQL + "'" + "" + "'";
            strSQL = strSQL + ",";
            strSQL = strSQL + String.valueOf(0);
            strSQL = strSQL + ",";
            strSQL = strSQL + String.valueOf(0);
            strSQL = strSQL + ",";
            strSQL = strSQL + String.valueOf(0);
            strSQL = strSQL + ",";
            strSQL = strSQL + String.valueOf(0);
            strSQL = strSQL + ",";
            strSQL = strSQL + String.valueOf(0);
            strSQL = strSQL + ");";
            db.execSQL(strSQL, new Object[]{ sp.getString("prefCallPhoneNumber","") });


        try {


            // The new row's number is read as MAX(no); the aggregate yields a single row, and the
            // loop keeps the last value read. Query errors are logged and 0 is returned.
            SQLiteCursor c = (SQLiteCursor) db.rawQuery("Select MAX(no) from TBL_TalkHistory", null);
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {

                lngRowNo = c.getLong(0);
                c.moveToNext();

            }

            c.close();
        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }

        db.close();

        return lngRowNo;
    }

    /**
     * Moves this call's StartTime to the new start after a reset, so the recorded duration and
     * overrun count from the reset. Failures are logged and ignored.
     */
    public void updateTBL_TalkHistoryReset() {

        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mDBHelper = DatabaseHelper.getInstance(getApplicationContext());

        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        try {

            String strSQL = "update TBL_TalkHistory set ";
            strSQL = strSQL + "StartTime = " + String.valueOf(prefStartTimeLong) + " ";
            strSQL = strSQL + "where no = " + String.valueOf(UniqueID_TBL_TalkHistory) + ";";
            db.execSQL(strSQL);

        } catch (SQLException e) {
            Log.e("ERROR", e.toString());
        }

        db.close();

    }

    /**
     * Computes the overrun against the clamped limit. Example: with a limit of 270 and a call
     * ended at 280,000 ms, OverRanTime is 10,000; ended at 200,000 ms it is -70,000. FreeNumberFLG
     * is 1 for free-dial or white-listed numbers, regardless of their NonAlert settings.
     */
    public void insertTBL_TalkHistoryEnd() {


        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Long prefEndTime = (new Date()).getTime();
        long timerCount;
        long overRunTime;
        timerCount = (new Date()).getTime() - prefStartTimeLong;
        int intSetTime;
        if(FamilyCharge == true){
            intSetTime = sp.getInt("prefFinCallSecHungUp", 270);
        }else{
            intSetTime = sp.getInt("prefFinCallSec1", 270);
        }
        if(intSetTime < 5){
            intSetTime = 5;
        }
        overRunTime = timerCount - (intSetTime * 1000);

        int nFreeNumber = 0;

        if(CommonClass.FreeDialCk(getApplicationContext())
                || CommonClass.WhiteListCkSQL(getApplicationContext())  ){
            nFreeNumber = 1;
        }

        mDBHelper = DatabaseHelper.getInstance(getApplicationContext());

        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        String strSQL = "update TBL_TalkHistory set ";
        strSQL = strSQL + "EndTime = " + String.valueOf(prefEndTime) + ", ";
        strSQL = strSQL + "OverRanTime = " + String.valueOf(overRunTime) + ",";
        strSQL = strSQL + "FreeNumberFLG = " + String.valueOf(nFreeNumber) + " ";
        strSQL = strSQL + "where no = " + String.valueOf(UniqueID_TBL_TalkHistory) + ";";
        db.execSQL(strSQL);


        db.close();

    }

    /**
     * Each iteration starts a 2000 ms tone but waits only 500 ms, so each startTone cuts off the
     * previous one. The last tone keeps sounding after return, and the generator is released once
     * it has ended. With intCount 3 the method returns after about 1.5 seconds and blocks its
     * caller for that time.
     */
    private void FuncRingtone(int intCount){
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
        for (int i = 1; i <= intCount; i++) {
            toneGenerator.startTone(97, 2000);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mHandler.postDelayed(toneGenerator::release, 2000);
    }

    /**
     * After a hang-up, optionally follows up with the same number. Action 0 opens the dialler
     * pre-filled (ACTION_DIAL does not place the call), 1 opens an SMS composer with prfSMSMessage
     * as body, and 2 opens FinActionDialogActivity with the number. Other values or an empty
     * number do nothing. NEW_TASK is needed to start an activity from a service.
     */
    private void pl_callRetry(){

        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(sp.getBoolean("prefReDialShow", false)) {
            String strCallPhoneNumber = sp.getString("prefCallPhoneNumber","");
            if(strCallPhoneNumber.length() > 0) {
                int intFinAction = sp.getInt("prefFinAction", 0);


                switch ( intFinAction ){
                    case 0:
                        Uri uri = Uri.parse("tel:" + strCallPhoneNumber);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                        String SMSstrMessage = sp.getString("prfSMSMessage","『通話時間タイマー』により自動切断されました。");
                        Uri smsuri = Uri.parse("sms:" + strCallPhoneNumber);
                        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        smsIntent.setData(smsuri);
                        smsIntent.putExtra("sms_body", SMSstrMessage);
                        startActivity(smsIntent);
                        break;
                    case 2:
                        Intent editIntent = new Intent(getApplicationContext(), FinActionDialogActivity.class);
                        editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        editIntent.putExtra("CallPhoneNumber", strCallPhoneNumber);
                        getApplicationContext().startActivity(editIntent);

                        break;
                }
            }
        }
    }


    /**
     * Empty text is ignored. Speech already playing is stopped and QUEUE_FLUSH drops anything
     * queued. pref_TTS_SelectStream 0 leaves the engine's default stream, 1 uses the music stream,
     * and 2 or any other value uses the voice-call stream. Lollipop and later take the Bundle
     * overload; older releases take the HashMap overload with the stream as a string.
     */
    private void speechText(String strVoice){

        if (strVoice.length() > 0) {
            if (tts.isSpeaking()) {
                tts.stop();
            }
            if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                Bundle params = new Bundle();
                int streamType = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getInt("pref_TTS_SelectStream",2);
                switch (streamType)
                {
                    case 0:
                        break;
                    case 1:
                        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                        break;
                    case 2:
                        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_VOICE_CALL);
                        break;
                    default:
                        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_VOICE_CALL);
                }


                if (streamType == 0){
                    tts.speak(strVoice, TextToSpeech.QUEUE_FLUSH, null, null);
                }else {tts.speak(strVoice, TextToSpeech.QUEUE_FLUSH, params, null);}


            } else {
                HashMap<String, String> params = new HashMap<>();
                int streamType = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getInt("pref_TTS_SelectStream",2);
                switch (streamType)
                {
                    case 0:
                        break;
                    case 1:
                        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                        break;
                    case 2:
                        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
                        break;
                    default:
                        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
                }


                if(streamType == 0){
                    tts.speak(strVoice, TextToSpeech.QUEUE_FLUSH, null);
                }else{tts.speak(strVoice, TextToSpeech.QUEUE_FLUSH, params);}


            }

        }

    }
    @Override
    public void onInit(int status) {
        if (TextToSpeech.SUCCESS == status) {
            Locale locale = Locale.getDefault();
            if (tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                tts.setLanguage(locale);
            } else {
                Log.d("", "Error SetLocale");
            }
        } else {
            Log.d("", "Error Init");
        }
    }

    /**
     * Builds the spoken time from the tick values and leaves out zero parts. Example for ja_JP: 4
     * min 5 s becomes " 4分 5秒", because %2d pads to two characters; other locales get " 4minute
     * 5second". At exactly 0:00 nothing is spoken. Locale.JAPAN is ja_JP, so a plain ja locale
     * gets the English words.
     */
    private  void  speechTextWrapper(long nowMinute,long nowSecond){
        String txtMinute="";
        String txtSecond="";

        if(nowMinute>=1){
            Locale locale = Locale.getDefault();
            if( Locale.JAPAN.equals(locale) ){
                txtMinute = String.format("%1$2d", nowMinute)+"分";
            }else{
                txtMinute = String.format("%1$2d", nowMinute)+"minute";
            }
        }

        if(nowSecond>=1) {
            Locale locale = Locale.getDefault();
            if( Locale.JAPAN.equals(locale) ){
                txtSecond = String.format("%1$2d", nowSecond)+"秒";
            }else{
                txtSecond = String.format("%1$2d", nowSecond)+"second";
            }

        }

        if( txtMinute.length()>=1 || txtSecond.length()>=1){
            speechText( txtMinute + txtSecond );
        }

      }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch ( event.getAction() ) {
            //押した時の処理
            case MotionEvent.ACTION_DOWN:
                float centerX = event.getRawX() - displaySize[0] / 2;
                float centerY = event.getRawY() - displaySize[1] / 2;
                touchDistance[0] = centerX - paramsbutton.x;
                touchDistance[1] = centerY - paramsbutton.y;
                break;
            //移動時の処理
            case MotionEvent.ACTION_MOVE:
                overlayScroll(windowManager, paramsbutton, event, resultOverlay, touchDistance);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    /**
     * Example: display width 1080, raw x 600 and window x 100 give a centred x of 60 and a stored
     * offset of -40. The integer division rounds an odd size down when halving it.
     */
    private void setTouchDistance(MotionEvent event) {
        float centerX = event.getRawX() - displaySize[0] / 2;
        float centerY = event.getRawY() - displaySize[1] / 2;
        touchDistance[0] = centerX - paramsbutton.x;
        touchDistance[1] = centerY - paramsbutton.y;
    }


    /**
     * Serializes [x, y], for example "[150,-40]". apply() updates the in-memory preferences at
     * once and writes to disk later.
     */
    private void saveCoordinate(List<Integer> coordinate){
        SharedPreferences sp
                =PreferenceManager.getDefaultSharedPreferences(this);
        String json=new Gson().toJson(coordinate);
        sp.edit().putString(PREF_KEY,json).apply();
    }

    /**
     * Returns [x, y]. With nothing stored, the default JSON built from DEFAULT_COORDINATE parses
     * to zeros.
     */
    private int[] readCoordinate(){
        SharedPreferences sp
                =PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson=new Gson();
        return gson.fromJson(sp.getString(PREF_KEY, gson.toJson(DEFAULT_COORDINATE)), int[].class);
    }
    /**
     * Places the window so that the grip point stays under the finger: the new x is (raw x −
     * width/2) − touchDistance[0], and y is computed the same way. The display size is queried
     * again on each call. Returns without moving anything when the view or the offset is null.
     */
    public void overlayScroll(WindowManager windowManager, WindowManager.LayoutParams params, MotionEvent event, View resultOverlay, float[] touchDistance) {
        if(resultOverlay == null) return;
        if(touchDistance == null) return;
        DisplaySize displaySize = new DisplaySize();
        float centerX = event.getRawX() - displaySize.getDisplaySize()[0] / 2;
        float centerY = event.getRawY() - displaySize.getDisplaySize()[1] / 2;
        params.x = (int) (centerX - touchDistance[0]);
        params.y = (int) (centerY - touchDistance[1]);
        windowManager.updateViewLayout(resultOverlay, params);
    }
    /**
     * Reports the default display's application area in pixels through Display.getSize, adjusted
     * for the current rotation.
     */
    private class DisplaySize {

        public int[] getDisplaySize(){
            final WindowManager manager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
            final Display display = manager.getDefaultDisplay();
            final int[] size = new int[2];

            final Point point = new Point();
            display.getSize(point);
            size[0] = point.x;
            size[1] = point.y;
            return size;
        }
    }

    // target: 0 finish, 1 alert, 2 hang-up, 3 reset, 4 setting, 5 hide
    private void ButtondesignSet(Button btn , int target){
       // Applies the per-button design from keys suffixed by target, for example
       // prfDesignUserText_3 for reset. A stored label overrides the resource default. Background
       // 0 picks the alpha drawable and any other value the normal one; the new drawable replaces
       // the background, so callers apply their alpha filter after this call.
       SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String strUserText = "prfDesignUserText_" + String.valueOf(target);
        String strBackGround = "prfDesignBackGroundBtn_" + String.valueOf(target);
        String strColor = "prfDesignFontColorBtn_" + String.valueOf(target);
        String strStyle = "prfDesignFontStyleBtn_" + String.valueOf(target);

        switch (target){
            case 0:
                btn.setText(sp.getString(strUserText, res.getString(R.string.fragment1_DesignFinAppBtnLabel)) );
               break;
            case 1:
                btn.setText(sp.getString(strUserText, res.getString(R.string.fragment1_DesignAlertAppBtnLabel)) );
                break;
            case 2:
                btn.setText(sp.getString(strUserText, res.getString(R.string.fragment1_DesignHungupAppBtnLabel) ) );
                break;
            case 3:
                btn.setText(sp.getString(strUserText, res.getString(R.string.fragment1_DesignResetAppBtnLabel) ) );
                break;
            case 4:
                btn.setText(sp.getString(strUserText, res.getString(R.string.fragment1_DesignSettingAppBtnLabel) ) );
                break;
            case 5:
                btn.setText(sp.getString(strUserText,  "&lt" ));
                break;
            default:
                btn.setText(sp.getString(strUserText, res.getString(R.string.fragment1_DesignFinAppBtnLabel)) );
                break;

        }

        int intBackGround = sp.getInt(strBackGround, 1);

        if(intBackGround == 0){
            btn.setBackgroundResource(R.drawable.button_corners_alpha);
        }else{
            btn.setBackgroundResource(R.drawable.button_corners);
        }

         int intColor = 0;
         int intDefaultValueColor = 8;
         int intRGB = sp.getInt(strColor, intDefaultValueColor);
         int nRed,nGreen,nBlue;



        // Colour index 0 to 8, default 8. Each listed index yields a non-zero colour, so an
        // unknown index leaves the text colour unchanged. Splitting the colour into red, green and
        // blue and rebuilding it with alpha ff gives back the same opaque value.
        switch (intRGB){
            case 0:
                intColor = 0xFF000000;
                break;
            case 1:

                intColor = 0xFFFF0000;
                break;
            case 2:

                intColor = 0xFFFF00FF;
                break;
            case 3:

                intColor = 0xFFFFFF00;
                break;
            case 4:

                intColor = 0xFF00FF00;
                break;
            case 5:

                intColor = 0xFF0000FF;
                break;
            case 6:
                intColor = 0xFF00FFFF;
                break;
            case 7:

                intColor = 0xFF888888;
                break;
            case 8:

                intColor = 0xFFFFFFFF;
                break;
        }

        if(intColor != 0) {

            nRed = Color.red(intColor);
            nGreen = Color.green(intColor);
            nBlue = Color.blue(intColor);

            btn.setTextColor( (0xff << 24) | (nRed << 16) | (nGreen << 8) | (nBlue) );
        }


        // Style index 0 to 10 picks the font family and weight; any other value leaves the
        // typeface as it is.
        int intStyle = sp.getInt(strStyle, 0);

        switch( intStyle ) {

            case 0:
                btn.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                btn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                break;
            case 2:
                btn.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                break;
            case 3:
                btn.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                break;
            case 4:
                btn.setTypeface(Typeface.SANS_SERIF);
                break;
            case 5:
                btn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                break;
            case 6:
                btn.setTypeface(Typeface.SERIF);
                break;
            case 7:
                btn.setTypeface(Typeface.SERIF, Typeface.BOLD);
                break;
            case 8:
                btn.setTypeface(Typeface.SERIF, Typeface.ITALIC);
                break;
            case 9:
                btn.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
                break;
            case 10:
                btn.setTypeface(Typeface.MONOSPACE);
                break;
        }

    }

    /**
     * Same as ButtondesignSet for toggle buttons. The label is set as both on and off text, so it
     * stays the same when toggled, and the toggle drawables are used. It is called before the
     * alpha filter for the same reason as ButtondesignSet.
     */
    private void ToggleButtondesignSet(ToggleButton btn , int target){
        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String strUserText = "prfDesignUserText_" + String.valueOf(target);
        String strBackGround = "prfDesignBackGroundBtn_" + String.valueOf(target);
        String strColor = "prfDesignFontColorBtn_" + String.valueOf(target);
        String strStyle = "prfDesignFontStyleBtn_" + String.valueOf(target);

        switch (target){
            case 0:
                btn.setTextOff(sp.getString(strUserText, res.getString(R.string.fragment1_DesignFinAppBtnLabel)) );
                btn.setTextOn(sp.getString(strUserText, res.getString(R.string.fragment1_DesignFinAppBtnLabel) ) );
                break;
            case 1:
                btn.setTextOff(sp.getString(strUserText, res.getString(R.string.fragment1_DesignAlertAppBtnLabel) ) );
                btn.setTextOn(sp.getString(strUserText, res.getString(R.string.fragment1_DesignAlertAppBtnLabel) ) );
                 break;
            case 2:
                btn.setTextOff(sp.getString(strUserText, res.getString(R.string.fragment1_DesignHungupAppBtnLabel) ));
                btn.setTextOn(sp.getString(strUserText, res.getString(R.string.fragment1_DesignHungupAppBtnLabel) ) );
                break;
            case 3:
                btn.setTextOff(sp.getString(strUserText, res.getString(R.string.fragment1_DesignResetAppBtnLabel) ));
                btn.setTextOn(sp.getString(strUserText, res.getString(R.string.fragment1_DesignResetAppBtnLabel) ));
                break;
            case 4:
                btn.setTextOff(sp.getString(strUserText, res.getString(R.string.fragment1_DesignSettingAppBtnLabel) ) );
                btn.setTextOn(sp.getString(strUserText, res.getString(R.string.fragment1_DesignSettingAppBtnLabel) ) );
                    break;
            case 5:
                btn.setTextOff(sp.getString(strUserText, "&lt" ) );
                btn.setTextOn(sp.getString(strUserText, "&lt" ) );
                break;
            default:
                btn.setTextOff(sp.getString(strUserText, res.getString(R.string.fragment1_DesignFinAppBtnLabel)) );
                btn.setTextOn(sp.getString(strUserText, res.getString(R.string.fragment1_DesignFinAppBtnLabel) ) );
                break;
        }

        int intBackGround = sp.getInt(strBackGround, 1);

        if(intBackGround == 0){
            btn.setBackgroundResource(R.drawable.button_corners_toggle_alpha);
        }else{
            btn.setBackgroundResource(R.drawable.button_corners_toggle);
        }

        int intColor = 0;
        String strColor2 = null;
        int intDefaultValueColor = 8;
        int intRGB = sp.getInt(strColor, intDefaultValueColor);

        switch (intRGB){
            case 0:
                intColor = 0xFF000000; strColor2 = "#000000";
                break;
            case 1:

                intColor = 0xFFFF0000; strColor2 = "#ff0000";
                break;
            case 2:

                intColor = 0xFFFF00FF; strColor2 = "#ffc0cb";
                break;
            case 3:

                intColor = 0xFFFFFF00; strColor2 = "#ffff00";
                break;
            case 4:

                intColor = 0xFF00FF00; strColor2 = "#006400";
                break;
            case 5:

                intColor = 0xFF0000FF; strColor2 = "#00008b";
                break;
            case 6:
                intColor = 0xFF00FFFF; strColor2 = "#00ffff";
                break;
            case 7:

                intColor = 0xFF888888; strColor2 = "#808080";
                break;
            case 8:

                intColor = 0xFFFFFFFF; strColor2 = "#ffffff";
                break;
        }

        // intColor only decides whether a colour is applied; the text gets strColor2. For some
        // indices that hex value differs from intColor, for example index 2 gives #ffc0cb.
        if(intColor != 0) {

            btn.setTextColor( Color.parseColor(strColor2) );
        }


        int intStyle = sp.getInt(strStyle, 0);

        switch( intStyle ) {

            case 0:
                btn.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                btn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                break;
            case 2:
                btn.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                break;
            case 3:
                btn.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                break;
            case 4:
                btn.setTypeface(Typeface.SANS_SERIF);
                break;
            case 5:
                btn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                break;
            case 6:
                btn.setTypeface(Typeface.SERIF);
                break;
            case 7:
                btn.setTypeface(Typeface.SERIF, Typeface.BOLD);
                break;
            case 8:
                btn.setTypeface(Typeface.SERIF, Typeface.ITALIC);
                break;
            case 9:
                btn.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
                break;
            case 10:
                btn.setTypeface(Typeface.MONOSPACE);
                break;
        }

    }

    /**
     * Styles the count text from keys with suffix 6. The font colour index defaults to 0 and the
     * shadow colour index to 8, and the shadow is drawn with radius 2, offset 2 px right and 2 px
     * down. The font style uses the same prfDesignFontStyleBtn_ prefix as the buttons, with index
     * 6.
     */
    private void TimerTextsignSet(TextView textview , int target){
        SharedPreferences sp
                = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String strColor = "prfDesignFontColor_" + String.valueOf(target);
        String strColorShadow = "prfDesignFontColorShadow_" + String.valueOf(target);
        String strStyle = "prfDesignFontStyleBtn_" + String.valueOf(target);

        //************Font*****************

        int intColor2 = 0;
        String strColor2 = null;

        int intDefaultValueColor = 0;
        int intRGB = sp.getInt(strColor, intDefaultValueColor);
        switch (intRGB){
            case 0:
                intColor2 = 0xFF000000; strColor2 = "#000000";
                break;
            case 1:
                intColor2 = 0xFFFF0000; strColor2 = "#ff0000";
                break;
            case 2:
                intColor2 = 0xFFFF00FF; strColor2 = "#ffc0cb";
                break;
            case 3:
                intColor2 = 0xFFFFFF00; strColor2 = "#ffff00";
                break;
            case 4:
                intColor2 = 0xFF00FF00; strColor2 = "#006400";
                break;
            case 5:
                intColor2 = 0xFF0000FF; strColor2 = "#00008b";
                break;
            case 6:
                intColor2 = 0xFF00FFFF; strColor2 = "#00ffff";
                break;
            case 7:
                intColor2 = 0xFF888888; strColor2 = "#808080";
                 break;
            case 8:
                intColor2 = 0xFFFFFFFF; strColor2 = "#ffffff";
                break;

        }
        if(intColor2 != 0) {
            textview.setTextColor( Color.parseColor(strColor2) );
        }

        //************Shadow*****************

        int intColorShadow = 0;
        String strColorShadow2 = null;

        int intDefaultValueColorShadow = 8;
        int intRGBShadow = sp.getInt(strColorShadow, intDefaultValueColorShadow);
        switch (intRGBShadow){
            case 0:
                intColorShadow = 0xFF000000; strColorShadow2 = "#000000";
                break;
            case 1:
                intColorShadow = 0xFFFF0000; strColorShadow2 = "#ff0000";
                break;
            case 2:
                intColorShadow = 0xFFFF00FF; strColorShadow2 = "#ffc0cb";
                break;
            case 3:
                intColorShadow = 0xFFFFFF00; strColorShadow2 = "#ffff00";
                break;
            case 4:
                intColorShadow = 0xFF00FF00; strColorShadow2 = "#006400";
                break;
            case 5:
                intColorShadow = 0xFF0000FF; strColorShadow2 = "#00008b";
                break;
            case 6:
                intColorShadow = 0xFF00FFFF; strColorShadow2 = "#00ffff";
                break;
            case 7:
                intColorShadow = 0xFF888888; strColorShadow2 = "#808080";
                break;
            case 8:
                intColorShadow = 0xFFFFFFFF; strColorShadow2 = "#ffffff";
                break;

        }
        if(intColorShadow != 0) {

            textview.setShadowLayer(2.0f,2.0f,2.0f, Color.parseColor(strColorShadow2));
        }



        int intStyle = sp.getInt(strStyle, 0);

        switch( intStyle ) {

            case 0:
                textview.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                textview.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                break;
            case 2:
                textview.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                break;
            case 3:
                textview.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                break;
            case 4:
                textview.setTypeface(Typeface.SANS_SERIF);
                break;
            case 5:
                textview.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                break;
            case 6:
                textview.setTypeface(Typeface.SERIF);
                break;
            case 7:
                textview.setTypeface(Typeface.SERIF, Typeface.BOLD);
                break;
            case 8:
                textview.setTypeface(Typeface.SERIF, Typeface.ITALIC);
                break;
            case 9:
                textview.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
                break;
            case 10:
                textview.setTypeface(Typeface.MONOSPACE);
                break;
        }

    }
}
