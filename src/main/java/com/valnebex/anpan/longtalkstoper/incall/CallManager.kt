/*
 * Keeps the current Call, the service and the call screen in process-wide state. updateCall stores
 * the call and forwards it to the registered screen on that screen's UI thread. A null call is
 * stored but not forwarded. The cancel and accept helpers do nothing while no call is held.
 */
package com.valnebex.anpan.longtalkstoper.incall

import android.telecom.Call
import android.telecom.VideoProfile

/**
 * CallService から受け取った現在の通話とサービスを保持し、開いている CallActivity に通話状態を渡します。
 */
object CallManager {

    private var currentCall: Call? = null
    private var callService: CallService? = null
    private var callActivity: CallActivity? = null

    /** 現在の通話を更新し、開いている通話画面に [GsmCall] として渡します。 */
    fun updateCall(call: Call?) {
        currentCall = call
        if (call != null) {
            callActivity?.let { activity -> activity.runOnUiThread { activity.updateView(call.toGsmCall()) } }
        }
    }

    fun updateService(service: CallService) {
        callService = service
    }

    fun deleteService() {
        callService = null
    }

    /** 着信中なら拒否し、それ以外なら切断します。 */
    fun cancelCall() {
        currentCall?.let {
            // A ringing call is rejected without a text message; a call in any other state is
            // disconnected.
            if (it.state == Call.STATE_RINGING) {
                it.reject(false, null)
            } else {
                it.disconnect()
            }
        }
    }

    /** 着信に応答します（音声のみ）。 */
    fun acceptCall() {
        currentCall?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    fun retCurrentCall(): Call? = currentCall

    /** 通話画面を登録し、現在の通話があればすぐに表示させます。前の通話画面は閉じます。 */
    fun registerActivity(activity: CallActivity) {
        // Only one screen is kept: a different previous screen is finished, and registering the
        // same instance again leaves it open.
        callActivity?.takeIf { it !== activity }?.finish()
        callActivity = activity
        // Called directly rather than through runOnUiThread, because registerActivity is invoked
        // from onCreate on the UI thread.
        currentCall?.let { activity.updateView(it.toGsmCall()) }
    }

    fun unregisterActivity(activity: CallActivity) {
        // The identity check stops an old screen that is being destroyed from clearing a newer
        // registration.
        if (callActivity === activity) {
            callActivity = null
        }
    }
}
