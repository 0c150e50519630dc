/*
 * Holds an immutable view of a call's status and number, built by toGsmCall.
 */
package com.valnebex.anpan.longtalkstoper.incall

data class GsmCall(
        val status: Status,
        val displayName: String?) {
    enum class Status { CONNECTING, DIALING, RINGING, ACTIVE, DISCONNECTED, UNKNOWN }
}
