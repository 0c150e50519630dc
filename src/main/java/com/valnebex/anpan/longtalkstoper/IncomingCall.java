/*
 * Handles phone call-state changes. The receiver registers one PhoneStateListener per process, and
 * that listener drives every action using the receiver's context and the default
 * SharedPreferences. On ringing it can mail the caller's number over SMTP, start SimpleService
 * with the call's start time and number, and post a notification when the number is not in the
 * contacts. On going idle it stops SimpleService and, if a ringing was seen since the last
 * reminder, plays a vibration pattern read from preferences. Preferences carry state between call
 * events, such as the last mail time and the ringing flag, so the reminder depends on a ringing
 * event coming before the idle one.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Registers a call-state listener on the first broadcast it receives in a process. All call
 * handling runs in MyPhoneStateListener, using the context stored here.
 */
public class IncomingCall extends BroadcastReceiver {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set by getExistFromContentsProvider on each lookup; it holds the names found for the last
     * number.
     */
    ArrayAdapter<String> mAdapter = null;
    ContentResolver mCResolver = null;
    SharedPreferences sharedPref;
    /**
     * Written by onReceive and read by the listener, sendmail and the helpers; the listener is an
     * inner object, so it keeps reading ctx of the receiver instance that registered it, not of
     * later ones.
     */
    private Context ctx;
    /**
     * Static, so the flag is shared by every IncomingCall object in the process; an instance field
     * would start as false in each new receiver object and register a listener per broadcast.
     */
    private static boolean listening;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.ctx = context;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 状態の変化を知らせてもらうリスナーをセット
            // Only the first broadcast in a process registers one; it then hears every later change.
            if (!listening) {
                tm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
                listening = true;
            }
        } catch (Exception e) {
            // Failures are only logged; listening stays false, so the next broadcast tries to
            // register again.
            Log.e(TAG, ":" + e);
        }
    }


    /**
     * Builds one plain-text mail about the call and sends it on a new thread, since JavaMail does
     * blocking network I/O that Android refuses on the main thread; success or failure is shown by
     * toast.
     */
    private void sendmail(String prmcallNumber) {
        new Thread(new Runnable() {
            public void run() {
                // 設定情報を読む
                SharedPreferences prfWrite = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
                // The defaults apply only when the keys were never saved. Port 587 pairs with the
                // STARTTLS and auth properties set below. STARTTLS is required: a server that does
                // not offer it gets no login, so the password never goes out in clear.
                String prmPortNo = prfWrite.getString("pre_smtp_port", "587");
                String prmPost = prfWrite.getString("pre_smtp_server", "smtp.gmail.com");
                // The same from-address key serves as the SMTP login name at connect and as the
                // From and Sender headers.
                String prmUserId = prfWrite.getString("prmFowardFromAddress", "");
                String prmPassword = prfWrite.getString("prmFowardFromPass", "");
                Properties props = new Properties();
                props.put("mail.smtp.host", prmPost);
                props.put("mail.host", prmPost);
                props.put("mail.smtp.port", prmPortNo);
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtp.starttls.enable", "true");
                props.put("mail.smtp.starttls.required", "true");

                // A new Session for each mail, so changed SMTP settings apply to the next call.
                Session session = Session.getInstance(props);
                // Debug mode makes JavaMail print the SMTP exchange to standard output.
                session.setDebug(true);

                final MimeMessage mimeMessage = new MimeMessage(session);
                try {
                    Log.v("message", "送信前1");

                    mimeMessage.setSubject(prmcallNumber + "から電話がありました。", "utf-8");
                    //FROMとSenderは同じでいい
                    mimeMessage.setFrom(new InternetAddress(prfWrite.getString("prmFowardFromAddress", "")));
                    mimeMessage.setSender(new InternetAddress(prfWrite.getString("prmFowardFromAddress", "")));
                    //TOを設定
                    mimeMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(prfWrite.getString("prmFowardToAddress", "")));

                    SimpleDateFormat sdf;
                    String target = "";
                    // フォーマットパターンを指定して表示する
                    sdf = new SimpleDateFormat("yyyy'年'MM'月'dd'日'　kk'時'mm'分'ss'秒'");
                    target = sdf.format(new Date());

                    // An empty number stands for a withheld caller, so the text drops the number
                    // and the search link.
                    if (prmcallNumber.equals("")) {
                        mimeMessage.setText(target + "頃、非通知発信から電話がありました。\n", "utf-8");

                    } else {
                        // The search query is a fixed term followed by the raw number.
                        String prmHLsearchUrl = "http://www.google.co.jp/search?hl=ja&source=hp&q="
                                + "電話番号+" + prmcallNumber;

                        mimeMessage.setText(target + "頃、" + prmcallNumber + "から電話がありました。\n" +
                                "番号検索:" + prmHLsearchUrl, "utf-8");

                    }

                    Transport transport = session.getTransport("smtp");
                    // Logs in with the stored user id and password after the STARTTLS and auth
                    // properties set above take effect.
                    transport.connect(prmUserId, prmPassword);
                    transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
                    transport.close();
                    displayToastThroughHandler("メールを送信しました", ctx.getApplicationContext());
                    Log.v("message", "送信後1");
                } catch (MessagingException e) {
                    Log.v("message", "エラー1");
                    displayToastThroughHandler("メールの送信に失敗しました。", ctx.getApplicationContext());
                    Log.v("message", e.getMessage());
                } catch (Exception e) {
                    displayToastThroughHandler("メールの送信に失敗しました。", ctx.getApplicationContext());
                    Log.v("message", "エラー2");
                    Log.v("message", e.getMessage());
                }
            }


        }).start();


    }

    /**
     * Handlerを介してToastの表示を行う処理
     */
    private void displayToastThroughHandler(final String getMessage, final Context prmContext) {

        // A Toast needs a thread with a Looper and the mail thread has none, so each call starts a
        // fresh HandlerThread and posts the toast to its looper.
        HandlerThread handlerThread = new HandlerThread("TestThread#4");
        handlerThread.start();

        // Handlerのインスタンスを生成
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(prmContext.getApplicationContext(), getMessage,

// 表示時間を指定。Toast.LENGTH_LONGまたはToast.LENGTH_SHORT
                        Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Inner class, so it uses the outer ctx, sharedPref and sendmail directly.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        private final String TAG = this.getClass().getSimpleName();
// 電話の状態が変化したらイベントが発生

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            Log.i(TAG, "onCallStateChanged");
            // Preferences are reloaded on every event, so settings changed after registration
            // apply to the next call.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            Log.d(TAG, ":" + state + "-PhoneNumber:" + phoneNumber);
            switch (state) {
// 着信あり
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "CALL_STATE_RINGING");
                    //起動時の電話だったらこれ()
                    editor.putBoolean("prfFintimeBootOKFlg", true);
                    editor.commit();
                    if (sharedPref.getBoolean("prefFowardIncallNum", false) == true) {
                        //過度な転送を防ぐ為の制限。５秒
                        if ((System.currentTimeMillis() - sharedPref.getLong("prfSendMailDateTime", 0)) >= 5000) {
                            sendmail(phoneNumber);
                        }
// 節約用のDELAY値を保持
                        editor.putLong("prfSendMailDateTime", System.currentTimeMillis());
                        editor.commit();
                    }
                    //通話時間扇動を使う場合、発信中としてタイマー発報
                    if (sharedPref.getBoolean("prefIncomingDisable", false) == true) {
                        //今カウンターが走っているかを確認
                        boolean serviceAlive = false;
                        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
                        // Scans the running services for SimpleService so that a second ringing
                        // while it runs neither restarts it nor overwrites callStartTime.
                        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

                        for (Iterator<ActivityManager.RunningServiceInfo> iterator = serviceList.iterator(); iterator.hasNext(); ) {
                            ActivityManager.RunningServiceInfo rsi = iterator.next();
                            if (rsi.service.getClassName().equals(SimpleService.class.getName())) {
                                serviceAlive = true;
                                break;
                            }
                        }
                        if (serviceAlive == false) {
                            //起動時間を保持
                            editor.putLong("callStartTime", new Date().getTime());
                            //着信番号を保持
                            if (phoneNumber == null || phoneNumber.length() == 0) {
                                editor.putString("prefCallPhoneNumber", "");
                            } else {
                                editor.putString("prefCallPhoneNumber", phoneNumber);
                            }
                            editor.commit();
                            Intent icPostionIntent = new Intent(ctx, SimpleService.class);
                            // From API 26 a background start must go through
                            // startForegroundService, and the service then has to call
                            // startForeground soon after.
                            if (Build.VERSION.SDK_INT >= 26) {
                                ctx.startForegroundService(icPostionIntent);
                            } else {
                                ctx.startService(icPostionIntent);
                            }
                        }
                    }
                    if (sharedPref.getBoolean("prefIncomingNumberSearch", false) == true) {
                        // The lookup runs once for the log and again for the decision, so the
                        // contacts are queried twice per ringing.
                        Log.v("message", "getExistFromContentsProvider:" + getExistFromContentsProvider(phoneNumber));
                        if (getExistFromContentsProvider(phoneNumber) == false) {
// MainActivity を起動するインテント
                            Intent intent = new Intent(ctx, MainActivity.class);
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, "channel-01");
                            notificationBuilder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE));
                            if (Build.VERSION.SDK_INT >= 23) {
//通知バーのアイコン
                                notificationBuilder.setSmallIcon(R.drawable.longtaklstoperchargenotifinumsearch);
                            } else {
//通知バーのアイコン
                                notificationBuilder.setSmallIcon(R.drawable.longtaklstoperchargenumsearch);
                            }
                            notificationBuilder.setContentTitle("電話帳にない相手からの着信です。");
//通知バーに表示する文章
                            notificationBuilder.setContentText("タップでインターネット検索");
//通知バーに表示する画像、無くてもエラーにはならない
                            notificationBuilder.setLargeIcon(null);
//時間の設定
                            notificationBuilder.setWhen(System.currentTimeMillis());
//表示した通知をクリックすると自動消去する
                            notificationBuilder.setAutoCancel(true);
//クリックで連絡先追加画面を起動
                            Intent phoneIntent;
                            phoneIntent = new Intent(ctx, ContactAddActivity.class);
                            phoneIntent.putExtra("NotificationCall", true);
                            phoneIntent.putExtra("NotificationCallNumber", phoneNumber);
                            phoneIntent.putExtra("ActionCode", 3);
                            // The contact-add screen starts in a fresh task, clearing any task it
                            // already had.
                            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
// pending intentを作成します。
                            notificationBuilder.setContentIntent(PendingIntent.getActivity(ctx, 0, phoneIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT));
//優先度を最低にする
                            notificationBuilder.setPriority(Integer.MIN_VALUE);
// 通知バーにメッセージ登録
                            NotificationManager notificationManager;
                            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= 26) {
                                // Creating the channel on every notification is allowed; if a
                                // channel with this id exists, its user-set behaviour is kept.
                                NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name",
                                        NotificationManager.IMPORTANCE_DEFAULT);
                                notificationManager.createNotificationChannel(channel);
                            }
                            // Fixed id 3, so a newer unknown-caller notification replaces the
                            // previous one.
                            notificationManager.notify(3, notificationBuilder.build());
                        }
                    }
                    break;
// 電話を切った
                case TelephonyManager.CALL_STATE_IDLE:
                    // With the defaults, prfOnhooktime 0 always passes; if it held now minus 500
                    // and the delay were 1000, 500 < 1000 would skip the whole idle handling.
                    if ((System.currentTimeMillis() - sharedPref.getLong("prfOnhooktime", 0)) >= sharedPref.getInt("prfFinDelayTime", 1000)) {
                        Intent intentService = new Intent(ctx, SimpleService.class);
                        // Stops the timer service started in the RINGING branch, whether or not it
                        // is running.
                        ctx.stopService(intentService);
//プログラムが有効か確認
                        if (sharedPref.getBoolean("prefProgramEnabled", true) == true) {
//通話終了リマインドの設定確認
                            if (sharedPref.getBoolean("prefFinTimeViblation", false) == true) {
//電話を受けた所か否かのチェック
                                if (sharedPref.getBoolean("prfFintimeBootOKFlg", false) == true) {
                                    // Below API 26 nothing vibrates, but the ringing flag is still
                                    // cleared; when the reminder setting is off the flag stays
                                    // true until a reminder runs.
                                    Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                                    if (Build.VERSION.SDK_INT >= 26) {
//終了通知の振動設定
                                        // A repeat index of -1 plays the waveform once.
                                        vibrator.vibrate(VibrationEffect.createWaveform(FuncOriginalVibPtn("4"), -1));
                                    }
                                    //起動時の電話だったらこれ()
                                    editor.putBoolean("prfFintimeBootOKFlg", false);
                                    editor.commit();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Returns true when at least one contact phone row matches phoneNum; each row's display name
     * is appended to a newline-separated string, so any row makes the string non-empty.
     */
    public boolean getExistFromContentsProvider(String phoneNum) {
        mAdapter = new ArrayAdapter<String>(ctx.getApplicationContext(), android.R.layout.simple_list_item_1);

        mCResolver = ctx.getContentResolver();
        String contactsInfo = "";

        Cursor cursor = mCResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                "replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'-','')" +
                        " =?",
                new String[]{String.valueOf(phoneNum)},
                null);
        Log.v("CONTACT", Arrays.toString(cursor.getColumnNames()));
        Log.v("CONTACT", "Num = " + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {

                String contactName = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                contactsInfo = contactsInfo + contactName + "\n";
                mAdapter.add(contactsInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // An empty string means no row matched.
        if (contactsInfo.equals("")) {

            return false;
        } else {
            return true;
        }
    }

/**
 * Builds a waveform for VibrationEffect: a leading delay of 0, then alternating vibrate and pause
 * lengths in milliseconds read from preferences whose keys end with strSuffix.
 */
private long[] FuncOriginalVibPtn(String strSuffix) {
    long Ptn101[];
// SharedPreferencesの準備
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());

    // Ten entries: 0, then Vib1, Space1 up to Vib5; the defaults give 500 on, 350 off, 500 on and
    // zeros after. Long.parseLong throws NumberFormatException if a stored value is not a whole
    // number.
    Ptn101 = new long[]{
      0,
            Long.parseLong(pref.getString("pref_Vib1_miliSec" + strSuffix, "500")),
            Long.parseLong(pref.getString("pref_Space1_miliSec" + strSuffix, "350")),
            Long.parseLong(pref.getString("pref_Vib2_miliSec" + strSuffix, "500")),
            Long.parseLong(pref.getString("pref_Space2_miliSec" + strSuffix, "0")),
            Long.parseLong(pref.getString("pref_Vib3_miliSec" + strSuffix, "0")),
            Long.parseLong(pref.getString("pref_Space3_miliSec" + strSuffix, "0")),
            Long.parseLong(pref.getString("pref_Vib4_miliSec" + strSuffix, "0")),
            Long.parseLong(pref.getString("pref_Space4_miliSec" + strSuffix, "0")),
            Long.parseLong(pref.getString("pref_Vib5_miliSec" + strSuffix, "0")),

    };
    return Ptn101;
    }

}
