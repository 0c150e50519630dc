/*
 * Handles one notification action for each start. It reads the int extra, changes at most one
 * preference or acts on the call, commits, and stops itself. The toggles flip between 1 and 0
 * based on the stored value, so two taps restore the first state. START_NOT_STICKY keeps the
 * system from recreating the service after it is killed, unless start intents are still pending.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telecom.TelecomManager;

import androidx.preference.PreferenceManager;

import com.valnebex.anpan.longtalkstoper.incall.CallManager;

/**
 * Receives the notification actions of SimpleService and CommonOriginalUtili through the int
 * extra "ActionCode". The flags are only written here; the running SimpleService reads them on
 * its next tick.
 */
public class ServiceNotificaionGet extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();

        // A missing extra gives -1 and falls to default, so only the empty commit and stopSelf
        // run.
        switch (intent.getIntExtra("ActionCode", -1)) {
            case 0:     // 監視終了
                editor.putBoolean("notifiaction_FinishService", true);
                break;
            case 1:     // 通知切替（SimpleService と同じく 1 がオン）
                // Example: a stored 1 becomes 0. A stored 0, or any value other than 1, becomes 1.
                // An absent key counts as 1, so the first tap writes 0.
                editor.putInt("prefAlertFlg", sp.getInt("prefAlertFlg", 1) == 1 ? 0 : 1);
                break;
            case 2:     // 終話切替
                editor.putInt("prefFinCallFlg", sp.getInt("prefFinCallFlg", 1) == 1 ? 0 : 1);
                break;
            case 5:     // リセット
                editor.putBoolean("prefResetCallFlg", true);
                break;
            case 901:   // 通話終了
                // Acts on the call directly instead of setting a flag; the editor is still
                // committed, with no changes.
                CallManager.INSTANCE.cancelCall();
                break;
            case 801:   // 既定の電話アプリの変更（MainActivity と同じ要求）
                Intent dialerIntent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
                dialerIntent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName());
                // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
                // an activity from it.
                dialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialerIntent);
                break;
            default:
                break;
        }
        editor.commit();

        stopSelf();
        return START_NOT_STICKY;
    }
}
