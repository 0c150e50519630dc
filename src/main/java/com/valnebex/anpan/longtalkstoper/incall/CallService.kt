/*
 * Takes the calls Telecom hands to the app and drives the call screen, notifications and redial
 * from them. onCallAdded disconnects a call that is already active, and otherwise registers
 * callCallback, opens CallActivity and stores the call and this service in CallManager.
 * callCallback pushes every state change into CallManager and posts or cancels notification 901,
 * and after a disconnect it may redial the same number three seconds later. onCallRemoved points
 * CallManager at the first remaining call, or clears both references when no call is left.
 */
package com.valnebex.anpan.longtalkstoper.incall

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.telecom.Call
import android.telecom.InCallService
import android.telecom.TelecomManager
import android.util.Log
import android.widget.Toast

import androidx.preference.PreferenceManager

import com.valnebex.anpan.longtalkstoper.CommonOriginalUtili
import com.valnebex.anpan.longtalkstoper.longtalk_common

/**
 * InCallService と呼ばれる、GSM の電話状態を保持するサービスです。
 *
 * Android が電話状態を管理しているので、このサービスをインストールするだけで非同期的に電話状態が取得できます。
 * https://developer.android.com/reference/android/telecom/InCallService
 *
 * AndroidManifest 上でこのサービスが定義されていない場合、CallManager は Call を取得できません。
 */
class CallService : InCallService() {

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        Log.i(LOG_TAG, "onCallAdded: $call")

        // 通話中の場合
        if (call.state == Call.STATE_ACTIVE) {
            // A call that is already active when added is disconnected at once. It never gets the
            // callback, the call screen or a place in CallManager.
            call.disconnect()
        } else {
            // Only calls registered here get state updates, so only they reach CallManager from
            // callCallback.
            call.registerCallback(callCallback)
            // 着信・発信画面を表示する
            startActivity(Intent(this, CallActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
            // グローバル変数で持っておく
            CallManager.updateCall(call)
            CallManager.updateService(this@CallService)
        }

        // This check runs in both branches. An incoming call added as STATE_RINGING gets the
        // "RINGING" notification, and a call added in any other state gets none here.
        when(call.state){
            Call.STATE_RINGING->{
                commonFunctions.CommonSendNotification(this,"RINGING", NOTIFICAION_ID)
            }
            else ->{
                println("else")
            }
        }


    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        Log.i(LOG_TAG, "onCallRemoved: $call")
        // A call that was disconnected in onCallAdded was never registered, so this unregisters a
        // callback it never had.
        call.unregisterCallback(callCallback)
        // The service reference is dropped only when no calls remain, which pairs with
        // updateService in onCallAdded.
        if (getCalls().size >= 1) {
            CallManager.updateCall(getCalls()[0]) // TODO 複数着信対応
        } else {
            CallManager.updateCall(null)
            CallManager.deleteService()
        }
    }

    override fun onBringToForeground(showDialpad: Boolean) {
        super.onBringToForeground(showDialpad)
        Log.d(LOG_TAG,"onBringToForeground")
        // Telecom asks for the call UI, and the new-task flag lets an activity start from a
        // service context.
        startActivity(Intent(this, CallActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    }



    /**
     * One callback object is shared by every registered call, so CallManager follows whichever
     * call changed state last.
     */
    private val callCallback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            Log.i(LOG_TAG, "Call.Callback onStateChanged: $call, state: $state")
            Log.i(LOG_TAG, "Call.Callback onStateChanged: ${call.details.handle}")
            CallManager.updateCall(call)

            when(state){
                Call.STATE_DIALING->{
                    commonFunctions.CommonSendNotification(this@CallService,"DIALING", NOTIFICAION_ID)
                }
                Call.STATE_ACTIVE->{
                    var cPref = PreferenceManager.getDefaultSharedPreferences(this@CallService)
                    var cPrefEdit = cPref.edit()
                    // commit writes synchronously, and the flag is set again on every transition
                    // to ACTIVE.
                    cPrefEdit.putBoolean("prefResetCallFlg",true)
                    cPrefEdit.commit()
                    commonFunctions.CommonSendNotification(this@CallService,"ACTIVE", NOTIFICAION_ID)
                }
                Call.STATE_DISCONNECTED->{
                    commonFunctions.CommonCanselNotification(this@CallService, NOTIFICAION_ID)
                    // The no-argument Handler binds to the looper of the thread running this
                    // callback, so the delayed redial runs there.
                    var mHandler = Handler()
                    val setPreferenceManager = PreferenceManager.getDefaultSharedPreferences(this@CallService)

                    // 再発信機能フラグ＝ON場合
                    if (setPreferenceManager.getBoolean("prefReDialOriginalDialer", false)) {
                        // Below API 23 the default dialer is not queried, so the redial branch is
                        // skipped.
                        var defaultDialerPackage = ""
                        if ((Build.VERSION.SDK_INT >= 23)) {
                            val telecomManager: TelecomManager = getSystemService(TELECOM_SERVICE) as TelecomManager
                            defaultDialerPackage = telecomManager.getDefaultDialerPackage()
                        }

                        // デフォルトフォンアプリがすでに本体アプリの場合
                        if (defaultDialerPackage == packageName) {

                            Toast.makeText(this@CallService, "3秒後に自動でリダイヤルされます", Toast.LENGTH_LONG).show()

                            // The runnable runs 3000 ms after the toast.
                            mHandler.postDelayed({
                                try {
                                    // CallActivityクラスで判定するためのプリファレンス書き込み
                                    val loDefSettings = PreferenceManager.getDefaultSharedPreferences(this@CallService)
                                    val loDefEdit = loDefSettings.edit()
                                    loDefEdit.putBoolean("BootFromAutoRegial", true)
                                    loDefEdit.apply()


                                    // The flag is read again when the runnable fires, so turning
                                    // redial off during the three seconds cancels the redial.
                                    if (setPreferenceManager.getBoolean("prefReDialOriginalDialer", false)) {
                                        var longClass = longtalk_common()

                                        if (longClass.GetCarrierAmazonSetting(this@CallService) != false && call.details.handle != null) {
                                            // Redials the disconnected call's own handle URI, for
                                            // example "tel:123". A withheld number has none.
                                            val intent = Intent(Intent.ACTION_CALL, Uri.parse(call.details.handle.toString()))
                                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                            startActivity(intent)
                                        }


                                    }

                                } catch (ex: SecurityException) {
                                    // ACTION_CALL throws this when the call permission is missing,
                                    // and the user only sees a toast.
                                    Toast.makeText(this@CallService, "リダイヤル処理に失敗しました", Toast.LENGTH_LONG).show()
                                }
                            }, 3000)

                        }
                    }

                }
                Call.STATE_DISCONNECTING->{
                    // The notification is cancelled as soon as hang-up starts, and
                    // STATE_DISCONNECTED cancels it again.
                    commonFunctions.CommonCanselNotification(this@CallService, NOTIFICAION_ID)
                }
                else ->{
                    println("else")
                }
            }



        }
    }

    companion object {
        private const val LOG_TAG = "CallService"
        /**
         * Every post and cancel uses this one ID, so each new state replaces the previous
         * notification.
         */
        private const val NOTIFICAION_ID = 901
        /**
         * This field is in the companion object, so all service instances share one helper.
         */
        var commonFunctions = CommonOriginalUtili()
    }
}
