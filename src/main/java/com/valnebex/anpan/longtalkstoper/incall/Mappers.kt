/*
 * Converts a Telecom Call into a GsmCall. It maps the state integer to a Status and uses the
 * handle's scheme-specific part as displayName, for example "123" from "tel:123", or null when
 * there is no handle.
 */
package com.valnebex.anpan.longtalkstoper.incall

import android.telecom.Call

/**
 * [Call] 状態を [GsmCall] 状態にひもづけています。
 * 今回は Call のプロパティのうち、いくつかのみを見ています。そのため、いちいち if/else で条件を書くよりも mapper を定義した方が分かりやすいと考えました。
 */
fun Call.toGsmCall(): GsmCall {
    return GsmCall(
            status = state.toGsmCallStatus(),
            displayName = details.handle?.schemeSpecificPart)
}
/**
 * Any other state, such as DISCONNECTING or HOLDING, maps to UNKNOWN.
 */
private fun Int.toGsmCallStatus(): GsmCall.Status = when (this) {
    Call.STATE_CONNECTING -> GsmCall.Status.CONNECTING
    Call.STATE_DIALING -> GsmCall.Status.DIALING
    Call.STATE_RINGING -> GsmCall.Status.RINGING
    Call.STATE_ACTIVE -> GsmCall.Status.ACTIVE
    Call.STATE_DISCONNECTED -> GsmCall.Status.DISCONNECTED
    else -> GsmCall.Status.UNKNOWN
}
